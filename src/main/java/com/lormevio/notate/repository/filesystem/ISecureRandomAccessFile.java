package com.lormevio.notate.repository.filesystem;

/**
 * A random-access file handed out by the file system repository, which may encrypt its content.
 */
public interface ISecureRandomAccessFile {
}
