#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources): copies the sources that both compilers
# read, src/main/java and stubs/java, into one folder, leaving out each path named in
# build/excluded-sources.txt (one path a line, relative to src/main/java; '#' starts a comment).
# Usage: stage-sources.sh <basedir> <dest-dir>
set -euo pipefail
BASE=${1:?basedir}
DEST=${2:?dest dir}
LIST="$BASE/build/excluded-sources.txt"
rm -rf "$DEST"; mkdir -p "$DEST"
excluded=$(mktemp); trap 'rm -f "$excluded"' EXIT
[ -f "$LIST" ] && sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$LIST" | sort -u > "$excluded"
for root in "$BASE/src/main/java" "$BASE/stubs/java"; do
  [ -d "$root" ] || continue
  (cd "$root" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort \
    | comm -23 - "$excluded" | while read -r f; do mkdir -p "$DEST/$(dirname "$f")"; cp "$f" "$DEST/$f"; done)
done
echo "stage-sources.sh: $(find "$DEST" -type f | wc -l) files staged, $(wc -l < "$excluded") excluded"
