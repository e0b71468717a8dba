/*
 * Redirects reflective calls and object creation to substitute members, using a table of
 * original-to-substitute signatures stored as strings in the MethodHook annotation on this class.
 * The first lookup copies the annotation's parallel pre, post and nvpost arrays into string maps.
 * Each later lookup turns a reflected Method or Constructor into a key string, searches the maps,
 * loads the named substitute by reflection and caches the answer for that member. invoke and
 * newInstance use the substitute when there is one and otherwise call the original member, getSub
 * and getSubNonVirtual expose the same lookup, and the JNI helpers build type descriptors from
 * reflected types. All shared maps are read and written only inside synchronized methods.
 */
package com.valmelix;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import android.app.ActivityManager;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import unnamed.AppInterface;
import unnamed.MethodHook;

/**
 * The table is three string arrays of equal length that are read together by index: pre names an
 * original member, post the substitute used by invoke, newInstance and getSub, and nvpost an
 * optional substitute returned by getSubNonVirtual, where an empty string means none. Each entry
 * is comma-separated: a binary class name, a member name that is empty for a constructor, then one
 * field per parameter, written as the class name of a one-dimensional array of that parameter
 * type. So "[I" stands for an int parameter and "[[Ljava.lang.String;" for a String[] parameter.
 * inAppInterface names the type whose subtypes get no nvpost substitute.
 */
@MethodHook(inAppInterface = AppInterface.class, nvpost = {"", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.content.Context;,[Landroid.content.Intent;,[Landroid.os.Bundle;",
        "", "", "", "", "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "", "", "",
        "", "", "", "", "", "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "",
        "",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.app.Activity;,[Landroid.content.IntentSender;,[I,[Landroid.content.Intent;,[I,[I,[I",
        "", "", "", "", "", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "", "",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.content.Context;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.av,a,[Landroid.webkit.WebView;,[Ljava.lang.String;,[Ljava.util.Map;", "", "",
        "", "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "", "", "",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.content.Context;,[[Landroid.content.Intent;,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "", "", "",
        "", "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.app.Activity;,[Landroid.content.Intent;,[I", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "", "", "",
        "", "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "", "",
        "", "", "", "", "", "", "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;",
        "", "", "", "", "", "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "",
        "", "", "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.av,a,[Landroid.webkit.WebView;,[Ljava.lang.String;", "", "", "", "", "", "",
        "", "", "", "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "",
        "", "", "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "",
        "com.valmelix.transformer.wrapper.av,a,[Landroid.webkit.WebView;,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;",
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "",
        "com.valmelix.transformer.wrapper.av,b,[Landroid.webkit.WebView;,[Landroid.webkit.WebViewClient;", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "", "", "",
        "", "", "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "",
        "com.valmelix.locksmith.LockSmithWrapper$g,a,[Landroid.content.ContentProvider;,[Landroid.content.Context;,[Landroid.content.pm.ProviderInfo;",
        "", "",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.app.Activity;,[Landroid.content.Intent;,[I,[Landroid.os.Bundle;",
        "", "", "", "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.content.Context;,[[Landroid.content.Intent;", "", "", "",
        "", "", "", "", "", "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "",
        "", "", "", "", "", "", "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;",
        "", "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "",
        "com.valmelix.locksmith.LockSmithWrapper,b,[Landroid.content.Context;,[Ljava.lang.Class;", "", "", "", "", "",
        "", "", "", "", "", "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "", "", "",
        "", "", "", "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "",
        "", "", "", "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.app.Activity;,[Landroid.content.IntentSender;,[I,[Landroid.content.Intent;,[I,[I,[I,[Landroid.os.Bundle;",
        "", "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.av,a,[Landroid.webkit.WebView;,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;",
        "", "", "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "",
        "", "", "", "", "", "", "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;", "", "",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;", "", "",
        "", "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "", "",
        "", "", "", "", "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.content.Context;,[Ljava.lang.String;", "",
        "", "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.Context;,[Ljava.lang.String;", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "", "", "",
        "", "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;", "", "", "", "", "", "", "", "", "", "",
        ""}, post = {"com.valmelix.locksmith.tunnel.b,a,[Ljava.net.Socket;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Landroid.database.ContentObserver;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.ContentResolver;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Ljavax.xml.parsers.DocumentBuilder;,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.content.Context;,[Landroid.content.IntentSender;,[Landroid.content.Intent;,[I,[I,[I,[Landroid.os.Bundle;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.au,a,[Landroid.view.View;,[Z",
        "com.valmelix.transformer.wrapper.dbwrappers.d,a,[Lcom.valmelix.transformer.wrapper.l;,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,getActivityIcon,[Landroid.content.pm.PackageManager;,[Landroid.content.ComponentName;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.FPAccount,b,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.w,,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPReflect,getMethod,[Ljava.lang.Class;,[Ljava.lang.String;,[[Ljava.lang.Class;",
        "com.valmelix.FPIntent,,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper,4_a,[Landroid.content.Context;,[Landroid.content.Intent;,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,d,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.net.Uri$Builder;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,queryIntentActivities,[Landroid.content.pm.PackageManager;,[Landroid.content.Intent;,[I",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.FPIntentFilter,,[Landroid.content.IntentFilter;",
        "com.valmelix.transformer.wrapper.g,c,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,createChooser,[Landroid.content.Intent;,[Ljava.lang.CharSequence;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.app.Activity;,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,registerReceiver,[Landroid.content.Context;,[Landroid.content.BroadcastReceiver;,[Landroid.content.IntentFilter;",
        "com.valmelix.FPIntent,setComponent,[Landroid.content.Intent;,[Landroid.content.ComponentName;",
        "com.valmelix.transformer.wrapper.x,,[Lcom.valmelix.transformer.wrapper.l;,[Ljava.lang.String;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Landroid.app.Activity;,[Landroid.os.Bundle;,[Landroid.os.Bundle;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.valmelix.transformer.wrapper.z$a,,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.k,,[Landroid.content.res.Resources;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[[Ljava.lang.String;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,writeParcelable,[Landroid.os.Parcel;,[Landroid.os.Parcelable;,[I",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.print.PrintManager;,[Ljava.lang.String;,[Landroid.print.PrintDocumentAdapter;,[Landroid.print.PrintAttributes;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.pm.PackageManager;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.dbwrappers.d,a,[Landroid.content.Context;,[Ljava.lang.String;,[I,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.ContentResolver;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.FPReflect,getDeclaredConstructor,[Ljava.lang.Class;,[[Ljava.lang.Class;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Ljava.lang.String;,[[Ljava.lang.String;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;", "com.valmelix.FPIntent,",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,readParcelable,[Landroid.os.Parcel;,[Ljava.lang.ClassLoader;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Landroid.os.Bundle;,[Landroid.app.Activity;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.valmelix.FPIntent,setData,[Landroid.content.Intent;,[Landroid.net.Uri;",
        "com.valmelix.a,a,[Landroid.content.CursorLoader;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Ljava.lang.String;,[Landroid.graphics.BitmapFactory$Options;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Landroid.os.Bundle;,[Landroid.app.Activity;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.valmelix.transformer.wrapper.al,b,[Landroid.content.pm.LauncherApps;,[Landroid.content.ComponentName;,[Landroid.os.UserHandle;,[Landroid.graphics.Rect;,[Landroid.os.Bundle;",
        "com.valmelix.locksmith.LockSmithWrapper$g,a,[Lcom.valmelix.locksmith.LockSmithWrapper$g;,[Landroid.net.Uri;,[Ljava.lang.String;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.logger.b,print,[Ljava.io.PrintStream;,[[C",
        "com.valmelix.transformer.wrapper.ContactsContractWrappers,a,[Lcom.valmelix.transformer.wrapper.ContactsContractWrappers$ContentProviderOperationBuilder;,[Ljava.lang.String;,[Ljava.lang.Object;",
        "com.valmelix.locksmith.LockSmithWrapper,4_a,[Landroid.app.Activity;,[Landroid.content.IntentSender;,[I,[Landroid.content.Intent;,[I,[I,[I",
        "com.valmelix.transformer.wrapper.FieldWrappers,get,[Ljava.lang.reflect.Field;,[Ljava.lang.Object;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[[Landroid.content.ContentValues;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Landroid.content.ContentValues;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.k,,[Landroid.content.res.Resources;,[Landroid.graphics.Bitmap;",
        "com.valmelix.a,a,[Landroid.content.CursorLoader;",
        "com.valmelix.FPReflect,getConstructor,[Ljava.lang.Class;,[[Ljava.lang.Class;",
        "com.valmelix.FPAccount,b,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;,[Landroid.app.Activity;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.app.Activity;,[Landroid.app.Activity;,[Landroid.content.Intent;,[I,[Landroid.os.Bundle;",
        "com.valmelix.FPIntent,startActivityForResult,[Landroid.app.Fragment;,[Landroid.content.Intent;,[I,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.app.ActivityManager;,[I",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.FPIntent,setIntent,[Landroid.view.MenuItem;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaRecorder;",
        "com.valmelix.locksmith.tunnel.b,a,[Ljava.net.URL;,[Ljava.net.Proxy;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.locksmith.tunnel.b,a,[Lorg.apache.http.client.HttpClient;,[Lorg.apache.http.client.methods.HttpUriRequest;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.logger.b,print,[Ljava.io.PrintStream;,[Z",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.SyncRequest$Builder;,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper,4_a,[Landroid.content.Context;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ak,a,[Ljava.net.JarURLConnection;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;", "com.valmelix.transformer.wrapper.j,b",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.FPIntent,getParcelableExtra,[Landroid.content.Intent;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a",
        "com.valmelix.FPIntent,setDeleteIntent,[Landroid.app.Notification$Builder;,[Landroid.app.PendingIntent;",
        "com.valmelix.transformer.wrapper.ar,o,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaRecorder;,[Ljava.io.FileDescriptor;",
        "com.valmelix.transformer.wrapper.ap,a,[Landroid.content.res.Resources;,[I",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.af,,[Ljava.io.Writer;",
        "com.valmelix.transformer.wrapper.al,c,[Landroid.content.pm.LauncherActivityInfo;",
        "com.valmelix.transformer.wrapper.am,a,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.os.UserManager;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.os.Parcel;",
        "com.valmelix.transformer.wrapper.z$a,,[Lcom.valmelix.transformer.wrapper.l;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.FPIntent,bindService,[Landroid.content.Context;,[Landroid.content.Intent;,[Landroid.content.ServiceConnection;,[I",
        "com.valmelix.transformer.wrapper.av,4_a,[Landroid.webkit.WebView;,[Ljava.lang.String;,[Ljava.util.Map;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.FPIntent,getActivity,[Landroid.content.Context;,[I,[Landroid.content.Intent;,[I",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;", "com.valmelix.transformer.wrapper.ar,c",
        "com.valmelix.FPIntent,setIntents,[Landroid.content.pm.ShortcutInfo$Builder;,[[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.os.Parcel;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.b.c,a,[Landroid.app.AlertDialog$Builder;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ContactsContractWrappers,a,[Lcom.valmelix.transformer.wrapper.ContactsContractWrappers$ContentProviderOperationBuilder;,[Landroid.content.ContentValues;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.logger.b,println,[Ljava.io.PrintStream;,[Z",
        "com.valmelix.transformer.wrapper.dbwrappers.d,a,[Landroid.content.Context;,[Ljava.lang.String;,[I,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;,[Landroid.database.DatabaseErrorHandler;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.ContentResolver;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ag,,[Ljava.io.Reader;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaExtractor;",
        "com.valmelix.FPIntent,sendBroadcast,[Landroid.content.Context;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "com.valmelix.logger.b,println,[Ljava.io.PrintStream;,[C",
        "com.valmelix.transformer.wrapper.ar,a,[Ljava.lang.Runtime;,[[Ljava.lang.String;,[[Ljava.lang.String;,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.c,a,[Landroid.content.ContentProvider;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.pm.PackageManager;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.q$a,,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.locksmith.LockSmithWrapper,4_a,[Landroid.content.Context;,[[Landroid.content.Intent;,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.FPIntent,getService,[Landroid.content.Context;,[I,[Landroid.content.Intent;,[I",
        "com.valmelix.FPIntent,resolveActivity,[Landroid.content.pm.PackageManager;,[Landroid.content.Intent;,[I",
        "com.valmelix.FPIntent,setIntent,[Landroid.preference.Preference;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "com.valmelix.transformer.wrapper.al,a,[Landroid.content.pm.LauncherApps;,[Landroid.content.ComponentName;,[Landroid.os.UserHandle;,[Landroid.graphics.Rect;,[Landroid.os.Bundle;",
        "com.valmelix.FPIntent,,[Ljava.lang.String;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.FPReflect,getName,[Ljava.lang.Class;",
        "com.valmelix.FPAccount,c,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.FPIntent,unbindService,[Landroid.content.Context;,[Landroid.content.ServiceConnection;",
        "com.valmelix.locksmith.LockSmithWrapper,4_a,[Landroid.app.Activity;,[Landroid.content.Intent;,[I",
        "com.valmelix.FPReflect,forName,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Landroid.accounts.Account;,[[B",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.pm.PackageManager;,[I",
        "com.valmelix.logger.b,exit,[I",
        "com.valmelix.FPIntent,putExtra,[Landroid.content.Intent;,[Ljava.lang.String;,[Landroid.os.Parcelable;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntentFilter,a,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.pm.PackageManager;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,getDataString,[Landroid.content.Intent;",
        "com.valmelix.FPIntent,setAction,[Landroid.content.Intent;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.widget.ImageView;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.pm.PackageManager;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.logger.b,print,[Ljava.io.PrintStream;,[J",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.FPIntent,getInstalledApplications,[Landroid.content.pm.PackageManager;,[I",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.widget.VideoView;,[Landroid.net.Uri;,[Ljava.util.Map;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ap,b,[Landroid.content.res.Resources;,[I",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.app.usage.StorageStatsManager;,[Ljava.util.UUID;,[Ljava.lang.String;,[Landroid.os.UserHandle;",
        "com.valmelix.locksmith.tunnel.b,a,[Lorg.apache.http.conn.scheme.SchemeRegistry;,[Lorg.apache.http.HttpHost;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.FPAccount,c,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;",
        "com.valmelix.transformer.wrapper.w,,[Ljava.io.OutputStream;,[Z,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.FPIntent,putExtra,[Landroid.content.Intent;,[Ljava.lang.String;,[[Landroid.os.Parcelable;",
        "com.valmelix.c,b,[Landroid.content.ContentProvider;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Ljava.lang.Runtime;,[Ljava.lang.String;",
        "com.valmelix.FPAccount,b,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.Bundle;,[Landroid.os.CancellationSignal;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.pm.PackageManager;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,startActivityFromFragment,[Landroid.app.Activity;,[Landroid.app.Fragment;,[Landroid.content.Intent;,[I,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.AsyncQueryHandler;,[I,[Ljava.lang.Object;,[Landroid.net.Uri;,[Landroid.content.ContentValues;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.pm.PackageManager;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.q$a,,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.aw,a,[Landroid.view.Window;,[I",
        "com.valmelix.transformer.wrapper.ar,a,[Ljava.util.jar.Pack200$Unpacker;,[Lcom.valmelix.transformer.wrapper.l;,[Ljava.util.jar.JarOutputStream;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.FPIntent,startActivityForResult,[Landroid.app.Fragment;,[Landroid.content.Intent;,[I",
        "com.valmelix.transformer.wrapper.e.c,,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,sendOrderedBroadcast,[Landroid.content.Context;,[Landroid.content.Intent;,[Ljava.lang.String;,[Landroid.content.BroadcastReceiver;,[Landroid.os.Handler;,[I,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "com.valmelix.logger.b,println,[Ljava.io.PrintStream;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ag,,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.FPIntent,setDataAndType,[Landroid.content.Intent;,[Landroid.net.Uri;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.res.Resources;,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,r,[Landroid.content.Context;",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.app.Activity;,[Landroid.app.Activity;,[Landroid.content.IntentSender;,[I,[Landroid.content.Intent;,[I,[I,[I,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.al,a,[Landroid.content.pm.LauncherActivityInfo;",
        "com.valmelix.transformer.wrapper.ar,j,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.g,c,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.FPReflect,getSimpleName,[Ljava.lang.Class;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.AsyncQueryHandler;,[I,[Ljava.lang.Object;,[Landroid.net.Uri;,[Landroid.content.ContentValues;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.dbwrappers.c,a,[Landroid.net.Uri;,[Ljava.lang.Object;",
        "com.valmelix.transformer.wrapper.ag,,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.x,,[Ljava.io.OutputStream;,[Z",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.r$a,,[Lcom.valmelix.transformer.wrapper.l;,[Z",
        "com.valmelix.transformer.wrapper.ar,i,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,setClipData,[Landroid.content.Intent;,[Landroid.content.ClipData;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.FPIntentFilter,a,[Landroid.content.IntentFilter;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.widget.VideoView;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaPlayer;,[Landroid.content.Context;,[Landroid.net.Uri;,[Ljava.util.Map;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.w,,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper$g,a,[Lcom.valmelix.locksmith.LockSmithWrapper$g;,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Landroid.net.Uri;,[I",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.k,,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Landroid.net.Uri;,[I,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Lcom.valmelix.transformer.wrapper.l;,[I",
        "com.valmelix.logger.b,println,[Ljava.io.PrintStream;,[I",
        "com.valmelix.FPIntentFilter,,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.FPIntentFilter,a,[Landroid.content.IntentFilter;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,startActivity,[Landroid.app.Fragment;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.FPRemoteViews,,[Landroid.os.Parcel;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.AsyncQueryHandler;,[I,[Ljava.lang.Object;,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,g,[Ljava.lang.String;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.af,,[Ljava.io.OutputStream;",
        "com.valmelix.FPIntent,setClassName,[Landroid.content.Intent;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.pm.PackageManager;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.e.c,,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Landroid.accounts.Account;",
        "com.valmelix.FPIntent,send,[Landroid.app.PendingIntent;,[Landroid.content.Context;,[I,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.al,a,[Landroid.content.pm.LauncherApps;,[Ljava.lang.String;,[Landroid.os.UserHandle;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Landroid.net.Uri;,[I,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaMetadataRetriever;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.b.c,a,[Landroid.app.Dialog;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.FPIntent,getPackage,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.r$a,,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.FPReflect,forName,[Ljava.lang.String;,[Z,[Ljava.lang.ClassLoader;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,g,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.ContactsContractWrappers,b,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.media.n,b,[Landroid.widget.VideoView;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.av,4_a,[Landroid.webkit.WebView;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Z,[Landroid.database.ContentObserver;",
        "com.valmelix.FPIntent,setContentIntent,[Landroid.app.Notification$Builder;,[Landroid.app.PendingIntent;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.k,,[Ljava.io.InputStream;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Ljava.lang.String;,[Landroid.app.Activity;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.valmelix.transformer.wrapper.g,b,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,removeStickyBroadcast,[Landroid.content.Context;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,toURI,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Ljava.lang.Runtime;,[[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.valmelix.FPReflect,getParameterTypes,[Ljava.lang.reflect.Method;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.pm.PackageManager;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.av,4_a,[Landroid.webkit.WebView;,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,sendOrderedBroadcast,[Landroid.content.Context;,[Landroid.content.Intent;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.FPIntent,getParcelable,[Landroid.os.Bundle;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[[Landroid.content.ContentValues;",
        "com.valmelix.transformer.wrapper.ar,a,[Ljavax.xml.parsers.DocumentBuilder;,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,getBroadcast,[Landroid.content.Context;,[I,[Landroid.content.Intent;,[I",
        "com.valmelix.locksmith.tunnel.b,a,[Ljavax.net.ssl.HttpsURLConnection;,[Ljavax.net.ssl.SSLSocketFactory;",
        "com.valmelix.FPIntent,setIntent,[Landroid.app.Activity;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Ljava.lang.String;,[Landroid.net.Uri;,[I",
        "com.valmelix.FPIntent,parseUri,[Ljava.lang.String;,[I",
        "com.valmelix.a,,[Landroid.content.Context;,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Landroid.content.ContentValues;",
        "com.valmelix.transformer.wrapper.j,a,[Ljava.lang.Thread;,[Ljava.lang.Thread$UncaughtExceptionHandler;",
        "com.valmelix.transformer.wrapper.x,,[Ljava.io.Writer;,[Z",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Landroid.net.Uri;,[I",
        "com.valmelix.transformer.wrapper.ar,d", "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.media.n,d,[Landroid.media.MediaRecorder;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.dbwrappers.d,a,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.FPReflect,getParameterTypes,[Ljava.lang.reflect.Constructor;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.valmelix.FPIntentFilter,c,[Landroid.content.IntentFilter;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Landroid.accounts.Account;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ag,,[Ljava.io.InputStream;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.g,b,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[I",
        "com.valmelix.FPAccount,,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.app.NotificationManager;,[I,[Landroid.app.Notification;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.app.Activity;",
        "com.valmelix.transformer.wrapper.av,4_b,[Landroid.webkit.WebView;,[Landroid.webkit.WebViewClient;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,", "com.valmelix.transformer.wrapper.am,a,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.FPIntent,sendBroadcast,[Landroid.content.Context;,[Landroid.content.Intent;,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.app.Activity;,[Landroid.app.Activity;,[Landroid.content.Intent;,[I",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.FPReflect,getStackTrace,[Ljava.lang.Throwable;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.logger.b,printStackTrace,[Ljava.lang.Exception;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.FPIntent,setContent,[Landroid.widget.TabHost$TabSpec;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.widget.QuickContactBadge;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,f,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.g,b,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "com.valmelix.transformer.wrapper.af,,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Ljavax.xml.parsers.SAXParser;,[Lcom.valmelix.transformer.wrapper.l;,[Lorg.xml.sax.helpers.DefaultHandler;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.widget.VideoView;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.r$a,,[Ljava.io.FileDescriptor;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Lcom.valmelix.transformer.wrapper.l;,[I,[Landroid.os.Handler;,[Landroid.os.ParcelFileDescriptor$OnCloseListener;",
        "com.valmelix.FPIntent,resolveActivityInfo,[Landroid.content.Intent;,[Landroid.content.pm.PackageManager;,[I",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.FPIntentFilter,a,[Landroid.content.IntentFilter;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.pm.PackageManager;,[Landroid.content.ComponentName;,[I",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper$g,a,[Lcom.valmelix.locksmith.LockSmithWrapper$g;,[Landroid.net.Uri;,[Landroid.content.ContentValues;",
        "com.valmelix.locksmith.tunnel.b,a,[Lorg.apache.http.client.HttpClient;,[Lorg.apache.http.client.methods.HttpUriRequest;,[Lorg.apache.http.protocol.HttpContext;",
        "com.valmelix.transformer.wrapper.ar,e,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.c,c,[Landroid.content.ContentProvider;",
        "com.valmelix.transformer.wrapper.q$a,,[Ljava.io.FileDescriptor;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Landroid.net.Uri;,[Ljava.lang.String;,[Ljava.lang.String;,[I,[I,[I,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.locksmith.tunnel.b,a,[Lorg.apache.http.protocol.HttpRequestExecutor;,[Lorg.apache.http.HttpRequest;,[Lorg.apache.http.HttpClientConnection;,[Lorg.apache.http.protocol.HttpContext;",
        "com.valmelix.transformer.wrapper.ar,q,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.g,b,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.Bundle;,[Landroid.os.CancellationSignal;",
        "com.valmelix.FPIntent,putParcelable,[Landroid.os.Bundle;,[Ljava.lang.String;,[Landroid.os.Parcelable;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.dbwrappers.d,a,[Ljava.lang.String;,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;,[I",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;,[J",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.aw,a,[Landroid.view.Window;,[I,[I",
        "com.valmelix.FPIntent,peekService,[Landroid.content.BroadcastReceiver;,[Landroid.content.Context;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,e", "com.valmelix.transformer.wrapper.ar,b",
        "com.valmelix.FPIntent,getInstalledPackages,[Landroid.content.pm.PackageManager;,[I",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.FPIntent,,[Ljava.lang.String;,[Landroid.net.Uri;,[Landroid.content.Context;,[Ljava.lang.Class;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Ljava.lang.String;,[Z",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ae,a,[Landroid.os.StatFs;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaPlayer;",
        "com.valmelix.FPIntent,,[Landroid.content.Context;,[Ljava.lang.Class;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.al,b,[Landroid.content.pm.LauncherApps;,[Ljava.lang.String;,[Landroid.os.UserHandle;",
        "com.valmelix.locksmith.LockSmithWrapper$g,4_a,[Landroid.content.ContentProvider;,[Landroid.content.Context;,[Landroid.content.pm.ProviderInfo;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.logger.b,print,[Ljava.io.PrintStream;,[Ljava.lang.Object;",
        "com.valmelix.locksmith.LockSmithWrapper,4_a,[Landroid.app.Activity;,[Landroid.content.Intent;,[I,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,getClipData,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,a,[Ljava.lang.String;,[Z",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.accounts.Account;,[Ljava.lang.String;,[Z",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper,b,[Landroid.app.Activity;,[Landroid.content.Intent;,[I,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.FPIntent,setDataAndNormalize,[Landroid.content.Intent;,[Landroid.net.Uri;",
        "com.valmelix.locksmith.LockSmithWrapper$g,a,[Lcom.valmelix.locksmith.LockSmithWrapper$g;,[Landroid.net.Uri;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper,4_a,[Landroid.content.Context;,[[Landroid.content.Intent;",
        "com.valmelix.a,,[Landroid.content.Context;", "com.valmelix.FPAccount,b,[Landroid.accounts.AccountManager;",
        "com.valmelix.FPIntent,startService,[Landroid.content.Context;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.app.ActivityManager;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.am,a,[Ljavax.xml.validation.SchemaFactory;,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.FPIntent,startActivityFromFragment,[Landroid.app.Activity;,[Landroid.app.Fragment;,[Landroid.content.Intent;,[I",
        "com.valmelix.transformer.wrapper.ar,a,[Ljava.lang.Runtime;,[[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaPlayer;,[Landroid.content.Context;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.j,a,[Ljava.lang.Thread$UncaughtExceptionHandler;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.FPIntentFilter,a,[Landroid.content.IntentFilter;,[I",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper$g,a,[Lcom.valmelix.locksmith.LockSmithWrapper$g;,[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.FPIntent,queryIntentServices,[Landroid.content.pm.PackageManager;,[Landroid.content.Intent;,[I",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.content.Context;,[Ljava.lang.Class;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.k,", "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Ljava.lang.ProcessBuilder;,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,j,[Landroid.content.Context;",
        "com.valmelix.FPIntent,setFullScreenIntent,[Landroid.app.Notification$Builder;,[Landroid.app.PendingIntent;,[Z",
        "com.valmelix.transformer.wrapper.k,,[Landroid.content.res.Resources;,[Ljava.io.InputStream;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.FPIntent,getActivities,[Landroid.content.Context;,[I,[[Landroid.content.Intent;,[I,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[I",
        "com.valmelix.locksmith.LockSmithWrapper,4_b,[Landroid.content.Context;,[Ljava.lang.Class;",
        "com.valmelix.FPMethodReflect,newInstance,[Ljava.lang.reflect.Constructor;,[[Ljava.lang.Object;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.accounts.Account;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Entity;",
        "com.valmelix.c,b,[Landroid.content.ContentProvider;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;", "com.valmelix.FPIntentFilter,",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.pm.PackageManager;,[Landroid.content.ComponentName;",
        "com.valmelix.transformer.wrapper.g,b,[Landroid.content.ContentResolver;,[Landroid.net.Uri;",
        "com.valmelix.FPIntent,addIntentOptions,[Landroid.view.Menu;,[I,[I,[I,[Landroid.content.ComponentName;,[[Landroid.content.Intent;,[Landroid.content.Intent;,[I,[[Landroid.view.MenuItem;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.os.Parcel;,[Ljava.lang.Object;",
        "com.valmelix.transformer.wrapper.ContactsContractWrappers,c,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper$g,b,[Lcom.valmelix.locksmith.LockSmithWrapper$g;,[Landroid.net.Uri;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,l,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.af,,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.app.NotificationManager;,[Ljava.lang.String;,[I,[Landroid.app.Notification;",
        "com.valmelix.FPIntent,startActivity,[Landroid.app.LocalActivityManager;,[Ljava.lang.String;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.r$a,,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ag,a,[Ljavax.xml.transform.stream.StreamSource;,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.FPIntent,resolveService,[Landroid.content.pm.PackageManager;,[Landroid.content.Intent;,[I",
        "com.valmelix.logger.b,println,[Ljava.io.PrintStream;,[J",
        "com.valmelix.FPIntent,queryIntentActivityOptions,[Landroid.content.pm.PackageManager;,[Landroid.content.ComponentName;,[[Landroid.content.Intent;,[Landroid.content.Intent;,[I",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.pm.PackageManager;,[Landroid.content.ComponentName;,[I,[I",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Landroid.net.Uri;,[Ljava.lang.String;,[Ljava.lang.String;,[I,[I,[I",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.AsyncQueryHandler;,[I,[Ljava.lang.Object;,[Landroid.net.Uri;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;",
        "com.valmelix.transformer.wrapper.al,a,[Landroid.content.pm.LauncherApps;,[Landroid.content.Intent;,[Landroid.os.UserHandle;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.ContentResolver;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.e.c,,[Lcom.valmelix.transformer.wrapper.l;,[I",
        "com.valmelix.locksmith.tunnel.b,a,[Lorg.apache.http.conn.scheme.SocketFactory;,[Ljava.net.Socket;,[Ljava.lang.String;,[I,[Ljava.net.InetAddress;,[I,[Lorg.apache.http.params.HttpParams;",
        "com.valmelix.transformer.wrapper.ar,f,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Ljavax.xml.parsers.SAXParser;,[Lcom.valmelix.transformer.wrapper.l;,[Lorg.xml.sax.helpers.DefaultHandler;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.ContentResolver;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.logger.b,print,[Ljava.io.PrintStream;,[F",
        "com.valmelix.FPIntentFilter,b,[Landroid.content.IntentFilter;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,checkSignatures,[Landroid.content.pm.PackageManager;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Ljava.lang.String;,[Z,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.valmelix.transformer.wrapper.g,b,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.FPIntentFilter,a,[Landroid.content.IntentFilter;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.ContentResolver;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPAccount,a,[Lcom.valmelix.FPAccount;,[Landroid.os.Parcel;,[I",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.k,,[Landroid.content.res.Resources;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaMetadataRetriever;,[Ljava.io.FileDescriptor;",
        "com.valmelix.transformer.wrapper.aa,getDefault,[I,[Lcom.valmelix.transformer.wrapper.aa;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntentFilter,b,[Landroid.content.IntentFilter;,[Landroid.net.Uri;",
        "com.valmelix.FPIntent,setPackage,[Landroid.content.Intent;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.database.Cursor;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.pm.PackageManager;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ae,,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.os.Message;,[Landroid.os.Parcel;,[I",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaMetadataRetriever;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.net.Uri;,[Landroid.accounts.Account;,[[B",
        "com.valmelix.locksmith.LockSmithWrapper,4_a,[Landroid.app.Activity;,[Landroid.content.IntentSender;,[I,[Landroid.content.Intent;,[I,[I,[I,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.k,,[Landroid.graphics.Bitmap;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Entity;,[Landroid.net.Uri;,[Landroid.content.ContentValues;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.r$a,,[Ljava.lang.String;,[Z",
        "com.valmelix.transformer.wrapper.dbwrappers.d,a,[Ljava.lang.String;,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;",
        "com.valmelix.transformer.wrapper.x,,[Ljava.lang.String;",
        "com.valmelix.c,a,[Landroid.content.ContentProvider;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPReflect,getExceptionTypes,[Ljava.lang.reflect.Constructor;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.FPIntentFilter,a,[Landroid.content.IntentFilter;,[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Landroid.content.ContentValues;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.locksmith.LockSmithWrapper,b,[Landroid.app.Activity;,[Landroid.content.Intent;,[I",
        "com.valmelix.transformer.wrapper.ContactsContractWrappers,a,[Landroid.net.Uri;",
        "com.valmelix.FPIntent,registerReceiver,[Landroid.content.Context;,[Landroid.content.BroadcastReceiver;,[Landroid.content.IntentFilter;,[Ljava.lang.String;,[Landroid.os.Handler;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ag,,[Ljava.io.Reader;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.FPAccount,,[Landroid.os.Parcel;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.logger.b,print,[Ljava.io.PrintStream;,[D",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Landroid.util.Size;,[Landroid.os.CancellationSignal;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.app.ActivityManager;",
        "com.valmelix.transformer.wrapper.ar,a,[Ljava.lang.Runtime;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Landroid.content.ContentValues;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.w,,[Ljava.io.OutputStream;",
        "com.valmelix.transformer.wrapper.ar,5_writeToParcel_0,[Landroid.os.Parcelable;,[Landroid.os.Parcel;,[I",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaPlayer;,[Ljava.io.FileDescriptor;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[[B",
        "com.valmelix.transformer.wrapper.dbwrappers.d,a,[Ljava.lang.String;,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;,[I,[Landroid.database.DatabaseErrorHandler;",
        "com.valmelix.FPIntentFilter,a,[Landroid.content.IntentFilter;,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.net.Uri;,[Ljava.util.Set;,[Ljava.lang.String;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.valmelix.transformer.wrapper.ar,a,[Lcom.valmelix.transformer.wrapper.l;,[J",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.al,a,[Landroid.content.pm.LauncherApps;,[Landroid.content.ComponentName;,[Landroid.os.UserHandle;",
        "com.valmelix.locksmith.LockSmithWrapper$g,a,[Lcom.valmelix.locksmith.LockSmithWrapper$g;,[Landroid.net.Uri;,[Landroid.content.ContentValues;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.content.Context;,[Landroid.content.IntentSender;,[Landroid.content.Intent;,[I,[I,[I",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "com.valmelix.transformer.wrapper.al,b,[Landroid.content.pm.LauncherActivityInfo;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.logger.b,println,[Ljava.io.PrintStream;,[F",
        "com.valmelix.FPReflect,getDeclaredMethod,[Ljava.lang.Class;,[Ljava.lang.String;,[[Ljava.lang.Class;",
        "com.valmelix.FPIntent,resolveActivity,[Landroid.content.Intent;,[Landroid.content.pm.PackageManager;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.locksmith.LockSmithWrapper,a,[Landroid.app.Activity;,[Landroid.app.Activity;,[Landroid.content.IntentSender;,[I,[Landroid.content.Intent;,[I,[I,[I",
        "com.valmelix.transformer.wrapper.media.n,b,[Landroid.media.MediaRecorder;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;,[Landroid.app.Activity;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,createPendingResult,[Landroid.app.Activity;,[I,[Landroid.content.Intent;,[I",
        "com.valmelix.FPIntent,getData,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "com.valmelix.FPReflect,getReturnType,[Ljava.lang.reflect.Method;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.FPIntent,toString,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.pm.PackageManager;,[Ljava.lang.String;",
        "com.valmelix.FPReflect,getExceptionTypes,[Ljava.lang.reflect.Method;",
        "com.valmelix.logger.b,print,[Ljava.io.PrintStream;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.FPIntent,toUri,[Landroid.content.Intent;,[I",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.FPIntent,getParcelableArrayListExtra,[Landroid.content.Intent;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.af,a,[Ljavax.xml.transform.stream.StreamResult;,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.FPIntent,setIntent,[Landroid.content.pm.ShortcutInfo$Builder;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;,[Z,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.x,,[Ljava.io.Writer;",
        "com.valmelix.FPIntent,setResult,[Landroid.app.Activity;,[I,[Landroid.content.Intent;",
        "com.valmelix.FPIntent,getActivityIcon,[Landroid.content.pm.PackageManager;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.dbwrappers.d,a,[Ljava.lang.String;,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;,[Landroid.database.DatabaseErrorHandler;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.res.AssetManager;,[Ljava.lang.String;",
        "com.valmelix.FPAccount,b,[Landroid.accounts.AccountManager;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.Bundle;,[Landroid.os.CancellationSignal;",
        "com.valmelix.transformer.wrapper.d.a,a,[Ljava.lang.String;,[Ljava.lang.ClassLoader;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Ljava.lang.String;,[Ljava.util.ArrayList;",
        "com.valmelix.transformer.wrapper.g,b,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "com.valmelix.transformer.wrapper.ar,k,[Landroid.content.Context;",
        "com.valmelix.FPIntent,send,[Landroid.app.PendingIntent;,[Landroid.content.Context;,[I,[Landroid.content.Intent;,[Landroid.app.PendingIntent$OnFinished;,[Landroid.os.Handler;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.pm.PackageManager;,[Landroid.content.ComponentName;,[I",
        "com.valmelix.FPIntent,putExtras,[Landroid.content.Intent;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Landroid.net.Uri;,[I,[I,[I,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.locksmith.LockSmithWrapper$g,a,[Lcom.valmelix.locksmith.LockSmithWrapper$g;,[Landroid.net.Uri;,[[Landroid.content.ContentValues;",
        "com.valmelix.FPIntent,putParcelableArrayListExtra,[Landroid.content.Intent;,[Ljava.lang.String;,[Ljava.util.ArrayList;",
        "com.valmelix.FPAccount,b,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.FPIntent,getAction,[Landroid.content.Intent;",
        "com.valmelix.FPIntent,startNextMatchingActivity,[Landroid.app.Activity;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "com.valmelix.transformer.wrapper.av,4_a,[Landroid.webkit.WebView;,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper$g,a,[Lcom.valmelix.locksmith.LockSmithWrapper$g;,[Landroid.net.Uri;",
        "com.valmelix.logger.b,println,[Ljava.io.PrintStream;,[Ljava.lang.Object;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.media.n,c,[Landroid.media.MediaRecorder;",
        "com.valmelix.locksmith.tunnel.b,a,[Lorg.apache.http.client.HttpClient;,[Lorg.apache.http.client.methods.HttpUriRequest;,[Lorg.apache.http.client.ResponseHandler;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.Context;,[Landroid.net.Uri;,[I,[I,[I",
        "com.valmelix.FPIntent,stopService,[Landroid.content.Context;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.x,,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.pm.PackageManager;,[Landroid.content.ComponentName;,[I",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.os.Messenger;,[Landroid.os.Message;",
        "com.valmelix.locksmith.tunnel.b,a,[Lorg.apache.http.client.HttpClient;,[Lorg.apache.http.client.methods.HttpUriRequest;,[Lorg.apache.http.client.ResponseHandler;,[Lorg.apache.http.protocol.HttpContext;",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "com.valmelix.transformer.wrapper.x,,[Ljava.io.OutputStream;",
        "com.valmelix.FPReflect,loadClass,[Ljava.lang.ClassLoader;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,sendStickyOrderedBroadcast,[Landroid.content.Context;,[Landroid.content.Intent;,[Landroid.content.BroadcastReceiver;,[Landroid.os.Handler;,[I,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.app.Application;,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.g,a,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.FPAccount,a,[Landroid.accounts.AccountManager;,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "com.valmelix.logger.b,print,[Ljava.io.PrintStream;,[I",
        "com.valmelix.FPIntent,sendStickyBroadcast,[Landroid.content.Context;,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.w,,[Ljava.io.OutputStream;,[Z",
        "com.valmelix.FPIntent,parseIntent,[Landroid.content.res.Resources;,[Lorg.xmlpull.v1.XmlPullParser;,[Landroid.util.AttributeSet;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.FPRemoteViews,,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaMetadataRetriever;,[Ljava.lang.String;,[Ljava.util.Map;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.app.ActivityManager;,[Landroid.app.Activity;,[Landroid.content.Intent;,[Landroid.app.ActivityManager$TaskDescription;,[Landroid.graphics.Bitmap;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.locksmith.tunnel.b,b,[Ljava.net.URL;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.FPIntentFilter,,[Ljava.lang.String;",
        "com.valmelix.logger.b,println,[Ljava.io.PrintStream;,[[C",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,f,[Landroid.content.pm.PackageManager;,[Ljava.lang.String;",
        "com.valmelix.FPMethodReflect,invoke,[Ljava.lang.reflect.Method;,[Ljava.lang.Object;,[[Ljava.lang.Object;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Landroid.accounts.Account;,[[B",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.RestrictionsManager;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,queryBroadcastReceivers,[Landroid.content.pm.PackageManager;,[Landroid.content.Intent;,[I",
        "com.valmelix.transformer.wrapper.ar,e,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,getComponent,[Landroid.content.Intent;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Landroid.database.ContentObserver;,[Z",
        "com.valmelix.c,a,[Landroid.content.ContentProvider;,[[Landroid.content.pm.PathPermission;",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.locksmith.tunnel.b,b,[Ljava.net.Socket;", "com.valmelix.transformer.wrapper.ar,h",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.widget.VideoView;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,c,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.FPIntent,startActivity,[Landroid.app.ActivityManager$AppTask;,[Landroid.content.Context;,[Landroid.content.Intent;,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,i,[Landroid.content.Context;",
        "com.valmelix.locksmith.LockSmithWrapper,4_a,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.logger.b,print,[Ljava.io.PrintStream;,[C",
        "com.valmelix.transformer.wrapper.ar,4_f,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaMetadataRetriever;,[Landroid.content.Context;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.FPAccount,a,[Landroid.accounts.Account;,[Ljava.util.ArrayList;,[[Ljava.lang.String;,[Z,[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaPlayer;,[Ljava.lang.String;",
        "com.valmelix.FPIntent,,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,p,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Ljava.lang.Runtime;,[Ljava.lang.String;,[[Ljava.lang.String;,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.content.pm.PackageManager;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.database.Cursor;,[Landroid.content.ContentResolver;,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,c,[Landroid.content.Context;,[Landroid.net.Uri;,[I",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,h,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;,[I",
        "com.valmelix.transformer.wrapper.x,,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.FPIntent,startActivity,[Landroid.app.Fragment;,[Landroid.content.Intent;,[Landroid.os.Bundle;",
        "com.valmelix.transformer.wrapper.aw,b,[Landroid.view.Window;,[I",
        "com.valmelix.transformer.wrapper.w,,[Lcom.valmelix.transformer.wrapper.l;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ag,,[Ljava.io.InputStream;", "com.valmelix.transformer.wrapper.ar,g",
        "com.valmelix.FPIntent,getActivities,[Landroid.content.Context;,[I,[[Landroid.content.Intent;,[I",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.Context;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,4_b,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,d,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,g,[Landroid.content.Context;",
        "com.valmelix.logger.b,println,[Ljava.io.PrintStream;,[D",
        "com.valmelix.transformer.wrapper.media.n,a,[Landroid.media.MediaRecorder;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,m,[Landroid.content.Context;",
        "com.valmelix.transformer.wrapper.ar,a,[Landroid.net.Uri;,[[B",
        "com.valmelix.locksmith.tunnel.b,a,[Lorg.apache.http.protocol.HttpContext;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.ar,b,[Landroid.content.ContentResolver;,[Landroid.net.Uri;,[Ljava.lang.String;",
        "com.valmelix.transformer.wrapper.w,,[Lcom.valmelix.transformer.wrapper.l;",
        "com.valmelix.transformer.wrapper.ContactsContractWrappers,d,[Landroid.net.Uri;",
        "com.valmelix.transformer.wrapper.ar,a,[Ljava.util.jar.Pack200$Packer;,[Lcom.valmelix.transformer.wrapper.v;,[Ljava.io.OutputStream;"}, pre = {"java.net.Socket,shutdownInput",
        "android.content.ContentResolver,notifyChange,[Landroid.net.Uri;,[Landroid.database.ContentObserver;",
        "androidx.appcompat.widget.TintContextWrapper,getCacheDir",
        "android.content.ContentResolver,openOutputStream,[Landroid.net.Uri;",
        "com.pspdfkit.document.printing.PrintActivity,getExternalCacheDir",
        "androidx.core.app.NotificationCompatSideChannelService,getDataDir",
        "microsoft.exchange.webservices.data.security.SafeXmlDocument,parse,[Lcom.valmelix.transformer.wrapper.l;",
        "android.content.Context,startIntentSender,[Landroid.content.IntentSender;,[Landroid.content.Intent;,[I,[I,[I,[Landroid.os.Bundle;",
        "android.accounts.AccountManager,renameAccount,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.lormevio.notate.MdmApplication,getExternalFilesDirs,[Ljava.lang.String;",
        "androidx.core.app.JobIntentService,getDatabasePath,[Ljava.lang.String;",
        "android.view.View,setKeepScreenOn,[Z",
        "android.database.sqlite.SQLiteDatabase,openOrCreateDatabase,[Ljava.io.File;,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;",
        "android.content.ContentProviderClient,openAssetFile,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "android.content.ContentResolver,isSyncActive,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "com.lormevio.notate.service.AudioServiceKt,getFileStreamPath,[Ljava.lang.String;",
        "android.content.pm.PackageManager,getActivityIcon,[Landroid.content.ComponentName;",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getCodeCacheDir",
        "android.accounts.AccountManager,peekAuthToken,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "androidx.appcompat.view.ContextThemeWrapper,getExternalCacheDirs", "java.io.PrintStream,,[Ljava.lang.String;",
        "com.pspdfkit.document.printing.PrintActivity,getObbDirs",
        "com.cyneren.coordinatetracker.CoordinateService,getExternalFilesDirs,[Ljava.lang.String;",
        "java.lang.Class,getMethod,[Ljava.lang.String;,[[Ljava.lang.Class;",
        "android.content.Intent,,[Landroid.content.Intent;",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getExternalCacheDir",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getFileStreamPath,[Ljava.lang.String;",
        "android.content.Context,startActivity,[Landroid.content.Intent;,[Landroid.os.Bundle;",
        "android.content.Context,getObbDirs", "android.os.Environment,isExternalStorageRemovable,[Ljava.io.File;",
        "android.net.Uri$Builder,appendQueryParameter,[Ljava.lang.String;,[Ljava.lang.String;",
        "androidx.core.app.ComponentActivity,getObbDirs",
        "com.pspdfkit.document.printing.PrintActivity,getExternalFilesDir,[Ljava.lang.String;",
        "android.content.pm.PackageManager,queryIntentActivities,[Landroid.content.Intent;,[I",
        "androidx.appcompat.widget.TintContextWrapper,getFileStreamPath,[Ljava.lang.String;",
        "android.content.Context,getNoBackupFilesDir", "android.content.IntentFilter,,[Landroid.content.IntentFilter;",
        "android.content.ContentProviderClient,openFile,[Landroid.net.Uri;,[Ljava.lang.String;",
        "android.content.Intent,createChooser,[Landroid.content.Intent;,[Ljava.lang.CharSequence;",
        "androidx.lifecycle.LifecycleService,getObbDir",
        "android.app.Activity,managedQuery,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;",
        "android.content.Context,registerReceiver,[Landroid.content.BroadcastReceiver;,[Landroid.content.IntentFilter;",
        "android.content.Intent,setComponent,[Landroid.content.ComponentName;",
        "java.io.PrintWriter,,[Ljava.io.File;,[Ljava.lang.String;",
        "android.accounts.AccountManager,getAuthTokenByFeatures,[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Landroid.app.Activity;,[Landroid.os.Bundle;,[Landroid.os.Bundle;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "java.io.RandomAccessFile,,[Ljava.lang.String;,[Ljava.lang.String;",
        "android.graphics.drawable.BitmapDrawable,,[Landroid.content.res.Resources;",
        "android.accounts.AccountManager,hasFeatures,[Landroid.accounts.Account;,[[Ljava.lang.String;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "android.content.Context,getExternalFilesDir,[Ljava.lang.String;",
        "android.os.Parcel,writeParcelable,[Landroid.os.Parcelable;,[I",
        "android.print.PrintManager,print,[Ljava.lang.String;,[Landroid.print.PrintDocumentAdapter;,[Landroid.print.PrintAttributes;",
        "com.lormevio.notate.MdmApplication,getDatabasePath,[Ljava.lang.String;",
        "android.content.pm.PackageManager,getResourcesForApplication,[Ljava.lang.String;",
        "android.content.Context,getCacheDir",
        "android.accounts.AccountManager,clearPassword,[Landroid.accounts.Account;",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getDir,[Ljava.lang.String;,[I",
        "android.content.ContentResolver,startSync,[Landroid.net.Uri;,[Landroid.os.Bundle;",
        "androidx.lifecycle.LifecycleService,getCacheDir",
        "io.fabric.sdk.android.FabricContext,getDatabasePath,[Ljava.lang.String;",
        "android.content.Context,openOrCreateDatabase,[Ljava.lang.String;,[I,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;",
        "android.provider.MediaStore$Images$Media,getBitmap,[Landroid.content.ContentResolver;,[Landroid.net.Uri;",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getCacheDir",
        "androidx.appcompat.widget.TintContextWrapper,getNoBackupFilesDir",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getExternalCacheDir",
        "androidx.room.MultiInstanceInvalidationService,getCodeCacheDir",
        "com.talrotra.service.AppConnectConfigService,getFileStreamPath,[Ljava.lang.String;",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getDatabasePath,[Ljava.lang.String;",
        "androidx.media.MediaBrowserServiceCompat,getFilesDir",
        "java.lang.Class,getDeclaredConstructor,[[Ljava.lang.Class;",
        "android.accounts.AccountManager,getAccountsByTypeAndFeatures,[Ljava.lang.String;,[[Ljava.lang.String;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.bumptech.glide.GlideContext,getExternalCacheDirs",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getExternalMediaDirs", "android.content.Intent,",
        "androidx.core.app.ComponentActivity,getExternalCacheDir",
        "com.cyneren.coordinatetracker.CoordinateService,getExternalFilesDir,[Ljava.lang.String;",
        "android.os.Parcel,readParcelable,[Ljava.lang.ClassLoader;",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getFileStreamPath,[Ljava.lang.String;",
        "android.accounts.AccountManager,confirmCredentials,[Landroid.accounts.Account;,[Landroid.os.Bundle;,[Landroid.app.Activity;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "android.content.Intent,setData,[Landroid.net.Uri;", "android.content.CursorLoader,setUri,[Landroid.net.Uri;",
        "com.talrotra.service.AppConnectConfigService,getObbDir",
        "android.graphics.BitmapFactory,decodeFile,[Ljava.lang.String;,[Landroid.graphics.BitmapFactory$Options;",
        "android.accounts.AccountManager,addAccount,[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Landroid.os.Bundle;,[Landroid.app.Activity;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "android.content.pm.LauncherApps,startMainActivity,[Landroid.content.ComponentName;,[Landroid.os.UserHandle;,[Landroid.graphics.Rect;,[Landroid.os.Bundle;",
        "com.valmelix.locksmith.LockSmithWrapper$g,openAssetFile,[Landroid.net.Uri;,[Ljava.lang.String;",
        "android.accounts.AccountManager,getUserData,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "com.lormevio.notate.activity.TestActivity,getExternalFilesDir,[Ljava.lang.String;",
        "java.io.PrintStream,print,[[C",
        "android.content.ContentProviderOperation$Builder,withValue,[Ljava.lang.String;,[Ljava.lang.Object;",
        "android.app.Activity,startIntentSenderForResult,[Landroid.content.IntentSender;,[I,[Landroid.content.Intent;,[I,[I,[I",
        "java.lang.reflect.Field,get,[Ljava.lang.Object;",
        "androidx.core.app.NotificationCompatSideChannelService,getExternalFilesDirs,[Ljava.lang.String;",
        "android.content.ContentResolver,bulkInsert,[Landroid.net.Uri;,[[Landroid.content.ContentValues;",
        "android.content.ContentProviderClient,update,[Landroid.net.Uri;,[Landroid.content.ContentValues;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "android.graphics.drawable.BitmapDrawable,,[Landroid.content.res.Resources;,[Landroid.graphics.Bitmap;",
        "android.content.CursorLoader,getUri", "java.lang.Class,getConstructor,[[Ljava.lang.Class;",
        "android.accounts.AccountManager,updateCredentials,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;,[Landroid.app.Activity;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getDir,[Ljava.lang.String;,[I",
        "android.app.Activity,startActivityFromChild,[Landroid.app.Activity;,[Landroid.content.Intent;,[I,[Landroid.os.Bundle;",
        "android.app.Fragment,startActivityForResult,[Landroid.content.Intent;,[I,[Landroid.os.Bundle;",
        "android.content.Context,getCodeCacheDir", "android.app.ActivityManager,getRunningTasks,[I",
        "com.lormevio.notate.activity.TestActivity,getCacheDir",
        "android.view.MenuItem,setIntent,[Landroid.content.Intent;", "io.fabric.sdk.android.FabricContext,getDataDir",
        "android.media.MediaRecorder,start", "java.net.URL,openConnection,[Ljava.net.Proxy;",
        "com.lormevio.notate.service.AudioServiceKt,getExternalMediaDirs",
        "io.fabric.sdk.android.FabricContext,getCodeCacheDir",
        "org.apache.http.client.HttpClient,execute,[Lorg.apache.http.client.methods.HttpUriRequest;",
        "com.talrotra.service.AppConnectConfigService,getExternalMediaDirs", "java.io.PrintStream,print,[Z",
        "android.content.SyncRequest$Builder,setSyncAdapter,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "android.content.Context,startActivity,[Landroid.content.Intent;",
        "com.talrotra.service.AppConnectConfigService,getDatabasePath,[Ljava.lang.String;",
        "java.net.JarURLConnection,getJarFile", "com.pspdfkit.ui.PdfMediaDialog,getExternalCacheDir",
        "java.lang.Thread,getDefaultUncaughtExceptionHandler", "io.fabric.sdk.android.FabricContext,getCacheDir",
        "android.content.Intent,getParcelableExtra,[Ljava.lang.String;",
        "com.cyneren.coordinatetracker.CoordinateService,getFilesDir",
        "com.lormevio.notate.activity.TestActivity,getNoBackupFilesDir",
        "android.content.ContentResolver,getSyncAutomatically,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "android.os.Environment,getDataDirectory",
        "android.app.Notification$Builder,setDeleteIntent,[Landroid.app.PendingIntent;",
        "android.content.Context,databaseList", "android.media.MediaRecorder,setOutputFile,[Ljava.io.FileDescriptor;",
        "android.content.res.Resources,getResourcePackageName,[I",
        "androidx.room.MultiInstanceInvalidationService,getExternalCacheDirs",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getDataDir",
        "com.lormevio.notate.service.AudioServiceKt,getCodeCacheDir",
        "javax.xml.transform.stream.StreamResult,,[Ljava.io.Writer;", "android.content.pm.LauncherActivityInfo,getName",
        "android.graphics.Typeface,createFromFile,[Ljava.lang.String;",
        "android.os.UserManager,getApplicationRestrictions,[Ljava.lang.String;",
        "androidx.core.app.JobIntentService,getFileStreamPath,[Ljava.lang.String;",
        "androidx.lifecycle.LifecycleService,getFilesDir", "android.os.Parcel,readString",
        "java.io.RandomAccessFile,,[Ljava.io.File;,[Ljava.lang.String;",
        "com.lormevio.notate.activity.TestActivity,getExternalCacheDirs",
        "androidx.appcompat.view.ContextThemeWrapper,getObbDirs",
        "android.content.Context,bindService,[Landroid.content.Intent;,[Landroid.content.ServiceConnection;,[I",
        "android.webkit.WebView,loadUrl,[Ljava.lang.String;,[Ljava.util.Map;",
        "androidx.media.MediaBrowserServiceCompat,getDir,[Ljava.lang.String;,[I",
        "android.app.PendingIntent,getActivity,[Landroid.content.Context;,[I,[Landroid.content.Intent;,[I",
        "com.lormevio.notate.service.AudioServiceKt,getObbDir",
        "androidx.appcompat.view.ContextThemeWrapper,getCacheDir",
        "androidx.core.app.ComponentActivity,getExternalCacheDirs", "android.os.Environment,getRootDirectory",
        "android.content.pm.ShortcutInfo$Builder,setIntents,[[Landroid.content.Intent;",
        "android.os.Parcel,writeString,[Ljava.lang.String;",
        "androidx.appcompat.view.ContextThemeWrapper,getCodeCacheDir",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getExternalMediaDirs",
        "android.app.AlertDialog$Builder,show",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getExternalCacheDir",
        "androidx.media.MediaBrowserServiceCompat,getCodeCacheDir", "android.content.Context,getExternalCacheDirs",
        "android.content.ContentProviderOperation$Builder,withValues,[Landroid.content.ContentValues;",
        "androidx.core.app.ComponentActivity,getDataDir", "java.io.PrintStream,println,[Z",
        "android.content.Context,openOrCreateDatabase,[Ljava.lang.String;,[I,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;,[Landroid.database.DatabaseErrorHandler;",
        "com.lormevio.notate.activity.TestActivity,getDir,[Ljava.lang.String;,[I",
        "androidx.lifecycle.LifecycleService,getDataDir", "com.lormevio.notate.MdmApplication,getFilesDir",
        "android.content.ContentResolver,acquireContentProviderClient,[Ljava.lang.String;",
        "com.lormevio.notate.service.AudioServiceKt,getExternalCacheDirs",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getDataDir",
        "javax.xml.transform.stream.StreamSource,,[Ljava.io.Reader;", "com.pspdfkit.ui.PdfMediaDialog,getCodeCacheDir",
        "android.media.MediaExtractor,release", "android.content.Context,sendBroadcast,[Landroid.content.Intent;",
        "com.talrotra.service.AppConnectConfigService,getExternalCacheDir",
        "android.content.ContentResolver,openFileDescriptor,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "java.io.PrintStream,println,[C",
        "java.lang.Runtime,exec,[[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.io.File;",
        "android.content.ContentProvider,setReadPermission,[Ljava.lang.String;",
        "androidx.core.app.NotificationCompatSideChannelService,getFilesDir",
        "android.content.pm.PackageManager,isPermissionRevokedByPolicy,[Ljava.lang.String;,[Ljava.lang.String;",
        "java.io.FileInputStream,,[Ljava.io.File;",
        "android.content.ContentProviderClient,openTypedAssetFileDescriptor,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "androidx.room.MultiInstanceInvalidationService,getExternalMediaDirs",
        "android.content.Context,startActivities,[[Landroid.content.Intent;,[Landroid.os.Bundle;",
        "com.talrotra.service.AppConnectConfigService,getCacheDir",
        "android.app.PendingIntent,getService,[Landroid.content.Context;,[I,[Landroid.content.Intent;,[I",
        "android.content.pm.PackageManager,resolveActivity,[Landroid.content.Intent;,[I",
        "android.preference.Preference,setIntent,[Landroid.content.Intent;",
        "android.content.ContentResolver,openAssetFile,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "android.content.pm.LauncherApps,startAppDetailsActivity,[Landroid.content.ComponentName;,[Landroid.os.UserHandle;,[Landroid.graphics.Rect;,[Landroid.os.Bundle;",
        "android.content.Intent,,[Ljava.lang.String;,[Landroid.net.Uri;",
        "com.talrotra.service.AppConnectConfigService,getCodeCacheDir", "java.lang.Class,getName",
        "android.accounts.AccountManager,setPassword,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "android.net.Uri,fromFile,[Ljava.io.File;", "com.cyneren.coordinatetracker.CoordinateService,getObbDir",
        "android.content.Context,unbindService,[Landroid.content.ServiceConnection;",
        "android.app.Activity,startActivityForResult,[Landroid.content.Intent;,[I",
        "java.lang.Class,forName,[Ljava.lang.String;", "com.lormevio.notate.MdmApplication,getCodeCacheDir",
        "androidx.lifecycle.LifecycleService,getExternalFilesDirs,[Ljava.lang.String;",
        "android.provider.SyncStateContract$Helpers,set,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Landroid.accounts.Account;,[[B",
        "android.content.pm.PackageManager,getPackagesForUid,[I", "java.lang.System,exit,[I",
        "android.content.Intent,putExtra,[Ljava.lang.String;,[Landroid.os.Parcelable;",
        "androidx.core.app.NotificationCompatSideChannelService,getFileStreamPath,[Ljava.lang.String;",
        "android.content.IntentFilter,create,[Ljava.lang.String;,[Ljava.lang.String;",
        "android.content.pm.PackageManager,checkPermission,[Ljava.lang.String;,[Ljava.lang.String;",
        "android.content.Intent,getDataString", "android.content.Intent,setAction,[Ljava.lang.String;",
        "android.widget.ImageView,setImageURI,[Landroid.net.Uri;",
        "com.pspdfkit.ui.PdfMediaDialog,getExternalMediaDirs",
        "androidx.appcompat.widget.TintContextWrapper,getDir,[Ljava.lang.String;,[I",
        "com.cyneren.coordinatetracker.CoordinateService,getExternalCacheDir",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getDataDir",
        "android.content.pm.PackageManager,getPermissionInfo,[Ljava.lang.String;,[I",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getExternalCacheDirs",
        "com.bumptech.glide.GlideContext,getCacheDir", "java.io.PrintStream,print,[J",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getFilesDir",
        "com.pspdfkit.ui.PdfMediaDialog,getExternalCacheDirs",
        "androidx.appcompat.view.ContextThemeWrapper,getDir,[Ljava.lang.String;,[I",
        "android.content.pm.PackageManager,getInstalledApplications,[I",
        "android.widget.VideoView,setVideoURI,[Landroid.net.Uri;,[Ljava.util.Map;",
        "com.pspdfkit.ui.PdfMediaDialog,getFilesDir", "com.bumptech.glide.GlideContext,getDataDir",
        "androidx.appcompat.view.ContextThemeWrapper,getNoBackupFilesDir",
        "com.pspdfkit.ui.PdfMediaDialog,getNoBackupFilesDir", "android.content.res.Resources,getResourceName,[I",
        "android.app.usage.StorageStatsManager,queryStatsForPackage,[Ljava.util.UUID;,[Ljava.lang.String;,[Landroid.os.UserHandle;",
        "org.apache.http.conn.scheme.SchemeRegistry,getScheme,[Lorg.apache.http.HttpHost;",
        "androidx.lifecycle.LifecycleService,getExternalCacheDir",
        "android.content.Context,getDatabasePath,[Ljava.lang.String;",
        "androidx.core.app.NotificationCompatSideChannelService,getObbDir",
        "androidx.media.MediaBrowserServiceCompat,getObbDir",
        "android.accounts.AccountManager,getPreviousName,[Landroid.accounts.Account;",
        "java.io.PrintStream,,[Ljava.io.OutputStream;,[Z,[Ljava.lang.String;",
        "com.lormevio.notate.activity.TestActivity,getObbDirs",
        "android.content.Intent,putExtra,[Ljava.lang.String;,[[Landroid.os.Parcelable;",
        "android.content.ContentProvider,setWritePermission,[Ljava.lang.String;",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getExternalFilesDir,[Ljava.lang.String;",
        "com.lormevio.notate.MdmApplication,getObbDir", "androidx.lifecycle.LifecycleService,getCodeCacheDir",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getCodeCacheDir",
        "com.lormevio.notate.MdmApplication,getObbDirs", "java.lang.Runtime,exec,[Ljava.lang.String;",
        "android.accounts.AccountManager,setUserData,[Landroid.accounts.Account;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getObbDirs",
        "android.content.ContentResolver,openTypedAssetFile,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.Bundle;,[Landroid.os.CancellationSignal;",
        "android.content.pm.PackageManager,getLeanbackLaunchIntentForPackage,[Ljava.lang.String;",
        "android.app.Activity,startActivityFromFragment,[Landroid.app.Fragment;,[Landroid.content.Intent;,[I,[Landroid.os.Bundle;",
        "android.content.AsyncQueryHandler,startInsert,[I,[Ljava.lang.Object;,[Landroid.net.Uri;,[Landroid.content.ContentValues;",
        "androidx.lifecycle.LifecycleService,getExternalFilesDir,[Ljava.lang.String;",
        "android.content.pm.PackageManager,getApplicationEnabledSetting,[Ljava.lang.String;",
        "com.bumptech.glide.GlideContext,getObbDirs", "java.io.FileInputStream,,[Ljava.lang.String;",
        "android.view.Window,addFlags,[I",
        "java.util.jar.Pack200$Unpacker,unpack,[Ljava.io.File;,[Ljava.util.jar.JarOutputStream;",
        "androidx.room.MultiInstanceInvalidationService,getDatabasePath,[Ljava.lang.String;",
        "com.bumptech.glide.GlideContext,getFilesDir",
        "android.content.Context,createPackageContext,[Ljava.lang.String;,[I",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getNoBackupFilesDir",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getExternalFilesDir,[Ljava.lang.String;",
        "com.lormevio.notate.service.AudioServiceKt,getDatabasePath,[Ljava.lang.String;",
        "com.cyneren.coordinatetracker.CoordinateService,getExternalMediaDirs",
        "android.app.Fragment,startActivityForResult,[Landroid.content.Intent;,[I",
        "java.util.zip.ZipFile,,[Ljava.io.File;", "android.content.Context,getFilesDir",
        "com.talrotra.service.AppConnectConfigService,getExternalFilesDir,[Ljava.lang.String;",
        "android.content.Context,sendOrderedBroadcast,[Landroid.content.Intent;,[Ljava.lang.String;,[Landroid.content.BroadcastReceiver;,[Landroid.os.Handler;,[I,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "java.io.PrintStream,println,[Ljava.lang.String;", "javax.xml.transform.stream.StreamSource,,[Ljava.io.File;",
        "android.content.Intent,setDataAndType,[Landroid.net.Uri;,[Ljava.lang.String;",
        "android.content.res.Resources,getIdentifier,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;",
        "android.content.Context,getApplicationInfo",
        "android.app.Activity,startIntentSenderFromChild,[Landroid.app.Activity;,[Landroid.content.IntentSender;,[I,[Landroid.content.Intent;,[I,[I,[I,[Landroid.os.Bundle;",
        "android.content.pm.LauncherActivityInfo,getApplicationInfo", "java.lang.System,load,[Ljava.lang.String;",
        "android.content.ContentProviderClient,uncanonicalize,[Landroid.net.Uri;",
        "com.lormevio.notate.activity.TestActivity,getObbDir", "java.lang.Class,getSimpleName",
        "androidx.core.app.JobIntentService,getExternalCacheDirs", "androidx.core.app.JobIntentService,getObbDirs",
        "android.content.AsyncQueryHandler,startUpdate,[I,[Ljava.lang.Object;,[Landroid.net.Uri;,[Landroid.content.ContentValues;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "androidx.appcompat.widget.TintContextWrapper,getExternalCacheDir",
        "io.fabric.sdk.android.FabricContext,getObbDirs", "android.net.Uri,equals,[Ljava.lang.Object;",
        "javax.xml.transform.stream.StreamSource,,[Ljava.lang.String;",
        "java.io.PrintWriter,,[Ljava.io.OutputStream;,[Z",
        "androidx.appcompat.widget.TintContextWrapper,getDatabasePath,[Ljava.lang.String;",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getDatabasePath,[Ljava.lang.String;",
        "com.talrotra.service.AppConnectConfigService,getFilesDir",
        "androidx.core.app.NotificationCompatSideChannelService,getNoBackupFilesDir",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getDir,[Ljava.lang.String;,[I",
        "io.fabric.sdk.android.FabricContext,getExternalFilesDirs,[Ljava.lang.String;",
        "java.io.FileOutputStream,,[Ljava.io.File;,[Z", "java.lang.System,loadLibrary,[Ljava.lang.String;",
        "androidx.appcompat.view.ContextThemeWrapper,getDatabasePath,[Ljava.lang.String;",
        "android.content.Intent,setClipData,[Landroid.content.ClipData;",
        "android.content.ContentResolver,query,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;",
        "android.content.IntentFilter,addDataAuthority,[Ljava.lang.String;,[Ljava.lang.String;",
        "android.widget.VideoView,setVideoURI,[Landroid.net.Uri;",
        "android.media.MediaPlayer,setDataSource,[Landroid.content.Context;,[Landroid.net.Uri;,[Ljava.util.Map;",
        "androidx.appcompat.widget.TintContextWrapper,getDataDir",
        "java.io.PrintStream,,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper$g,query,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;",
        "android.content.Context,checkCallingUriPermission,[Landroid.net.Uri;,[I",
        "androidx.room.MultiInstanceInvalidationService,getExternalFilesDirs,[Ljava.lang.String;",
        "android.graphics.drawable.BitmapDrawable,,[Ljava.lang.String;",
        "android.content.Context,enforceCallingOrSelfUriPermission,[Landroid.net.Uri;,[I,[Ljava.lang.String;",
        "android.os.ParcelFileDescriptor,open,[Ljava.io.File;,[I", "java.io.PrintStream,println,[I",
        "android.content.IntentFilter,,[Ljava.lang.String;,[Ljava.lang.String;",
        "android.content.IntentFilter,addAction,[Ljava.lang.String;",
        "android.content.ContentResolver,openFileDescriptor,[Landroid.net.Uri;,[Ljava.lang.String;",
        "android.app.Fragment,startActivity,[Landroid.content.Intent;",
        "com.lormevio.notate.service.AudioServiceKt,getExternalFilesDir,[Ljava.lang.String;",
        "android.widget.RemoteViews,,[Landroid.os.Parcel;",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getCacheDir",
        "android.content.Context,deleteDatabase,[Ljava.lang.String;",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getNoBackupFilesDir",
        "android.content.AsyncQueryHandler,startQuery,[I,[Ljava.lang.Object;,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;",
        "android.content.Context,deleteFile,[Ljava.lang.String;",
        "android.graphics.drawable.Drawable,createFromPath,[Ljava.lang.String;",
        "android.accounts.AccountManager,getAccountsByTypeForPackage,[Ljava.lang.String;,[Ljava.lang.String;",
        "javax.xml.transform.stream.StreamResult,,[Ljava.io.OutputStream;",
        "android.content.Intent,setClassName,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getFilesDir",
        "android.content.pm.PackageManager,getApplicationInfo,[Ljava.lang.String;,[I",
        "java.util.zip.ZipFile,,[Ljava.lang.String;",
        "android.provider.SyncStateContract$Helpers,getWithUri,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Landroid.accounts.Account;",
        "android.app.PendingIntent,send,[Landroid.content.Context;,[I,[Landroid.content.Intent;",
        "android.content.pm.LauncherApps,isPackageEnabled,[Ljava.lang.String;,[Landroid.os.UserHandle;",
        "android.content.Context,enforceCallingUriPermission,[Landroid.net.Uri;,[I,[Ljava.lang.String;",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getExternalCacheDirs",
        "android.media.MediaMetadataRetriever,setDataSource,[Ljava.lang.String;", "android.app.Dialog,show",
        "androidx.core.app.ComponentActivity,getNoBackupFilesDir", "android.content.Intent,getPackage",
        "java.io.FileOutputStream,,[Ljava.io.File;",
        "java.lang.Class,forName,[Ljava.lang.String;,[Z,[Ljava.lang.ClassLoader;",
        "com.talrotra.service.AppConnectConfigService,getObbDirs",
        "android.graphics.ImageDecoder,createSource,[Ljava.io.File;",
        "android.content.ContentProviderOperation,newInsert,[Landroid.net.Uri;", "android.widget.VideoView,suspend",
        "com.pspdfkit.document.printing.PrintActivity,getExternalCacheDirs",
        "android.webkit.WebView,loadUrl,[Ljava.lang.String;",
        "android.content.ContentResolver,registerContentObserver,[Landroid.net.Uri;,[Z,[Landroid.database.ContentObserver;",
        "android.app.Notification$Builder,setContentIntent,[Landroid.app.PendingIntent;",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getObbDir",
        "android.graphics.drawable.BitmapDrawable,,[Ljava.io.InputStream;",
        "android.accounts.AccountManager,setAuthToken,[Landroid.accounts.Account;,[Ljava.lang.String;,[Ljava.lang.String;",
        "android.accounts.AccountManager,editProperties,[Ljava.lang.String;,[Landroid.app.Activity;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "android.content.ContentProviderClient,getType,[Landroid.net.Uri;",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getExternalFilesDirs,[Ljava.lang.String;",
        "android.content.Context,removeStickyBroadcast,[Landroid.content.Intent;",
        "androidx.core.app.JobIntentService,getExternalFilesDir,[Ljava.lang.String;", "android.content.Intent,toURI",
        "com.pspdfkit.ui.PdfMediaDialog,getObbDir", "java.lang.Runtime,exec,[[Ljava.lang.String;,[[Ljava.lang.String;",
        "java.lang.reflect.Method,getParameterTypes",
        "android.content.pm.PackageManager,resolveContentProvider,[Ljava.lang.String;,[I",
        "androidx.core.app.ComponentActivity,getFilesDir",
        "androidx.core.app.NotificationCompatSideChannelService,getDir,[Ljava.lang.String;,[I",
        "android.webkit.WebView,loadData,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;",
        "android.content.Context,sendOrderedBroadcast,[Landroid.content.Intent;,[Ljava.lang.String;",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getObbDirs",
        "android.os.Bundle,getParcelable,[Ljava.lang.String;",
        "android.content.ContentProviderClient,bulkInsert,[Landroid.net.Uri;,[[Landroid.content.ContentValues;",
        "javax.xml.parsers.DocumentBuilder,parse,[Ljava.io.File;",
        "android.content.ContentResolver,isSyncPending,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "android.app.PendingIntent,getBroadcast,[Landroid.content.Context;,[I,[Landroid.content.Intent;,[I",
        "javax.net.ssl.HttpsURLConnection,setSSLSocketFactory,[Ljavax.net.ssl.SSLSocketFactory;",
        "android.app.Activity,setIntent,[Landroid.content.Intent;",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getDataDir",
        "android.content.Context,grantUriPermission,[Ljava.lang.String;,[Landroid.net.Uri;,[I",
        "android.content.Intent,parseUri,[Ljava.lang.String;,[I",
        "android.content.CursorLoader,,[Landroid.content.Context;,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;",
        "android.content.ContentResolver,insert,[Landroid.net.Uri;,[Landroid.content.ContentValues;",
        "java.lang.Thread,setUncaughtExceptionHandler,[Ljava.lang.Thread$UncaughtExceptionHandler;",
        "java.io.PrintWriter,,[Ljava.io.Writer;,[Z",
        "android.content.Context,checkCallingOrSelfUriPermission,[Landroid.net.Uri;,[I",
        "android.os.Environment,getExternalStorageDirectory", "com.lormevio.notate.service.AudioServiceKt,getFilesDir",
        "android.media.MediaRecorder,release",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getExternalFilesDirs,[Ljava.lang.String;",
        "androidx.appcompat.widget.TintContextWrapper,getFilesDir",
        "android.database.sqlite.SQLiteDatabase,deleteDatabase,[Ljava.io.File;",
        "io.fabric.sdk.android.FabricContext,getExternalCacheDir", "java.lang.reflect.Constructor,getParameterTypes",
        "android.content.ContentResolver,delete,[Landroid.net.Uri;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "android.content.IntentFilter,matchAction,[Ljava.lang.String;",
        "com.bumptech.glide.GlideContext,getCodeCacheDir",
        "com.lormevio.notate.MdmApplication,getDir,[Ljava.lang.String;,[I",
        "android.provider.SyncStateContract$Helpers,get,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Landroid.accounts.Account;",
        "android.content.Context,getExternalMediaDirs", "androidx.core.app.ComponentActivity,getCodeCacheDir",
        "io.fabric.sdk.android.FabricContext,getNoBackupFilesDir",
        "javax.xml.transform.stream.StreamSource,,[Ljava.io.InputStream;,[Ljava.lang.String;",
        "com.lormevio.notate.activity.TestActivity,getCodeCacheDir",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getExternalFilesDir,[Ljava.lang.String;",
        "android.content.ContentResolver,takePersistableUriPermission,[Landroid.net.Uri;,[I",
        "android.accounts.Account,,[Ljava.lang.String;,[Ljava.lang.String;",
        "android.app.NotificationManager,notify,[I,[Landroid.app.Notification;",
        "android.app.Activity,getLocalClassName",
        "android.webkit.WebView,setWebViewClient,[Landroid.webkit.WebViewClient;",
        "android.content.ContentProviderClient,canonicalize,[Landroid.net.Uri;",
        "com.pspdfkit.ui.PdfMediaDialog,getDatabasePath,[Ljava.lang.String;", "android.content.Intent,",
        "android.graphics.Typeface,createFromFile,[Ljava.io.File;",
        "android.content.Context,sendBroadcast,[Landroid.content.Intent;,[Ljava.lang.String;",
        "android.app.Activity,startActivityFromChild,[Landroid.app.Activity;,[Landroid.content.Intent;,[I",
        "android.content.Context,getDataDir", "java.lang.Throwable,getStackTrace",
        "androidx.room.MultiInstanceInvalidationService,getNoBackupFilesDir", "java.lang.Exception,printStackTrace",
        "androidx.appcompat.view.ContextThemeWrapper,getExternalCacheDir",
        "android.widget.TabHost$TabSpec,setContent,[Landroid.content.Intent;",
        "io.fabric.sdk.android.FabricContext,getObbDir",
        "android.widget.QuickContactBadge,assignContactUri,[Landroid.net.Uri;",
        "android.graphics.BitmapFactory,decodeFile,[Ljava.lang.String;",
        "android.content.ContentProviderClient,openFile,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "javax.xml.transform.stream.StreamResult,,[Ljava.lang.String;",
        "android.content.ContentResolver,openInputStream,[Landroid.net.Uri;",
        "com.lormevio.notate.MdmApplication,getDataDir",
        "javax.xml.parsers.SAXParser,parse,[Ljava.io.File;,[Lorg.xml.sax.helpers.DefaultHandler;",
        "android.widget.VideoView,stopPlayback", "androidx.room.MultiInstanceInvalidationService,getObbDirs",
        "java.io.FileOutputStream,,[Ljava.io.FileDescriptor;", "com.pspdfkit.ui.PdfMediaDialog,getObbDirs",
        "android.os.ParcelFileDescriptor,open,[Ljava.io.File;,[I,[Landroid.os.Handler;,[Landroid.os.ParcelFileDescriptor$OnCloseListener;",
        "android.content.Intent,resolveActivityInfo,[Landroid.content.pm.PackageManager;,[I",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getNoBackupFilesDir",
        "android.content.IntentFilter,actionsIterator", "com.lormevio.notate.MdmApplication,getExternalCacheDirs",
        "android.content.pm.PackageManager,getServiceInfo,[Landroid.content.ComponentName;,[I",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getObbDir",
        "androidx.media.MediaBrowserServiceCompat,getExternalCacheDirs",
        "com.lormevio.notate.activity.TestActivity,getFileStreamPath,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper$g,insert,[Landroid.net.Uri;,[Landroid.content.ContentValues;",
        "org.apache.http.client.HttpClient,execute,[Lorg.apache.http.client.methods.HttpUriRequest;,[Lorg.apache.http.protocol.HttpContext;",
        "android.os.Environment,getStorageState,[Ljava.io.File;",
        "com.lormevio.notate.activity.TestActivity,getExternalCacheDir",
        "android.content.ContentProvider,getWritePermission", "java.io.FileInputStream,,[Ljava.io.FileDescriptor;",
        "android.content.Context,enforceUriPermission,[Landroid.net.Uri;,[Ljava.lang.String;,[Ljava.lang.String;,[I,[I,[I,[Ljava.lang.String;",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getExternalCacheDirs",
        "android.content.ContentProviderClient,query,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;",
        "org.apache.http.protocol.HttpRequestExecutor,execute,[Lorg.apache.http.HttpRequest;,[Lorg.apache.http.HttpClientConnection;,[Lorg.apache.http.protocol.HttpContext;",
        "android.content.Context,getApplicationContext",
        "android.content.ContentProviderClient,openTypedAssetFile,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.Bundle;,[Landroid.os.CancellationSignal;",
        "android.os.Bundle,putParcelable,[Ljava.lang.String;,[Landroid.os.Parcelable;",
        "androidx.core.app.ComponentActivity,getExternalFilesDirs,[Ljava.lang.String;",
        "android.database.sqlite.SQLiteDatabase,openDatabase,[Ljava.lang.String;,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;,[I",
        "androidx.appcompat.view.ContextThemeWrapper,getExternalMediaDirs",
        "android.content.ContentResolver,addPeriodicSync,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;,[J",
        "androidx.lifecycle.LifecycleService,getNoBackupFilesDir",
        "com.bumptech.glide.GlideContext,getExternalFilesDirs,[Ljava.lang.String;",
        "android.view.Window,setFlags,[I,[I",
        "android.content.BroadcastReceiver,peekService,[Landroid.content.Context;,[Landroid.content.Intent;",
        "android.os.Environment,getExternalStorageState", "android.os.Environment,getDownloadCacheDirectory",
        "android.content.pm.PackageManager,getInstalledPackages,[I",
        "androidx.core.app.ComponentActivity,getExternalMediaDirs",
        "android.content.Intent,,[Ljava.lang.String;,[Landroid.net.Uri;,[Landroid.content.Context;,[Ljava.lang.Class;",
        "com.pspdfkit.document.printing.PrintActivity,getNoBackupFilesDir",
        "android.accounts.AccountManager,blockingGetAuthToken,[Landroid.accounts.Account;,[Ljava.lang.String;,[Z",
        "com.lormevio.notate.MdmApplication,getCacheDir", "android.os.StatFs,restat,[Ljava.lang.String;",
        "com.bumptech.glide.GlideContext,getNoBackupFilesDir", "com.pspdfkit.ui.PdfMediaDialog,getDataDir",
        "android.media.MediaPlayer,release", "android.content.Intent,,[Landroid.content.Context;,[Ljava.lang.Class;",
        "androidx.appcompat.widget.TintContextWrapper,getExternalCacheDirs",
        "androidx.appcompat.widget.TintContextWrapper,getExternalFilesDir,[Ljava.lang.String;",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getDir,[Ljava.lang.String;,[I",
        "android.content.pm.LauncherApps,getActivityList,[Ljava.lang.String;,[Landroid.os.UserHandle;",
        "android.content.ContentProvider,attachInfo,[Landroid.content.Context;,[Landroid.content.pm.ProviderInfo;",
        "androidx.media.MediaBrowserServiceCompat,getExternalMediaDirs",
        "java.io.PrintStream,print,[Ljava.lang.Object;",
        "android.app.Activity,startActivityForResult,[Landroid.content.Intent;,[I,[Landroid.os.Bundle;",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getFileStreamPath,[Ljava.lang.String;",
        "android.content.Intent,getClipData", "android.graphics.BitmapRegionDecoder,newInstance,[Ljava.lang.String;,[Z",
        "com.lormevio.notate.service.AudioServiceKt,getExternalCacheDir",
        "android.content.ContentResolver,setSyncAutomatically,[Landroid.accounts.Account;,[Ljava.lang.String;,[Z",
        "androidx.lifecycle.LifecycleService,getFileStreamPath,[Ljava.lang.String;",
        "android.app.Activity,startActivityIfNeeded,[Landroid.content.Intent;,[I,[Landroid.os.Bundle;",
        "com.lormevio.notate.activity.TestActivity,getExternalMediaDirs",
        "androidx.core.app.JobIntentService,getCacheDir",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getNoBackupFilesDir",
        "com.talrotra.service.AppConnectConfigService,getDir,[Ljava.lang.String;,[I",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getDatabasePath,[Ljava.lang.String;",
        "androidx.core.app.NotificationCompatSideChannelService,getCodeCacheDir",
        "android.content.Intent,setDataAndNormalize,[Landroid.net.Uri;",
        "com.valmelix.locksmith.LockSmithWrapper$g,delete,[Landroid.net.Uri;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.bumptech.glide.GlideContext,getExternalMediaDirs",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getExternalFilesDirs,[Ljava.lang.String;",
        "androidx.appcompat.view.ContextThemeWrapper,getExternalFilesDir,[Ljava.lang.String;",
        "android.content.Context,startActivities,[[Landroid.content.Intent;",
        "android.content.CursorLoader,,[Landroid.content.Context;",
        "android.accounts.AccountManager,getAuthenticatorTypes",
        "android.content.Context,startService,[Landroid.content.Intent;",
        "android.app.ActivityManager,killBackgroundProcesses,[Ljava.lang.String;",
        "javax.xml.validation.SchemaFactory,newSchema,[Ljava.io.File;",
        "android.app.Activity,startActivityFromFragment,[Landroid.app.Fragment;,[Landroid.content.Intent;,[I",
        "java.lang.Runtime,exec,[[Ljava.lang.String;",
        "android.media.MediaPlayer,setDataSource,[Landroid.content.Context;,[Landroid.net.Uri;",
        "com.bumptech.glide.GlideContext,getExternalFilesDir,[Ljava.lang.String;",
        "android.content.ContentProviderClient,delete,[Landroid.net.Uri;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.pspdfkit.document.printing.PrintActivity,getFileStreamPath,[Ljava.lang.String;",
        "java.lang.Thread,setDefaultUncaughtExceptionHandler,[Ljava.lang.Thread$UncaughtExceptionHandler;",
        "androidx.room.MultiInstanceInvalidationService,getDir,[Ljava.lang.String;,[I",
        "androidx.lifecycle.LifecycleService,getExternalMediaDirs",
        "com.lormevio.notate.service.AudioServiceKt,getDataDir", "android.content.IntentFilter,getAction,[I",
        "androidx.media.MediaBrowserServiceCompat,getDatabasePath,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper$g,call,[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "com.pspdfkit.document.printing.PrintActivity,getCacheDir",
        "android.content.pm.PackageManager,queryIntentServices,[Landroid.content.Intent;,[I",
        "android.content.Context,getExternalCacheDir", "android.content.Context,getSystemService,[Ljava.lang.Class;",
        "com.lormevio.notate.activity.TestActivity,getDataDir",
        "androidx.media.MediaBrowserServiceCompat,getExternalFilesDir,[Ljava.lang.String;",
        "android.graphics.drawable.BitmapDrawable,", "com.pspdfkit.document.printing.PrintActivity,getObbDir",
        "java.lang.ProcessBuilder,directory,[Ljava.io.File;",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getCacheDir", "android.content.Context,fileList",
        "android.app.Notification$Builder,setFullScreenIntent,[Landroid.app.PendingIntent;,[Z",
        "android.graphics.drawable.BitmapDrawable,,[Landroid.content.res.Resources;,[Ljava.io.InputStream;",
        "androidx.media.MediaBrowserServiceCompat,getNoBackupFilesDir",
        "androidx.appcompat.widget.TintContextWrapper,getExternalFilesDirs,[Ljava.lang.String;",
        "androidx.media.MediaBrowserServiceCompat,getExternalCacheDir",
        "com.lormevio.notate.service.AudioServiceKt,getExternalFilesDirs,[Ljava.lang.String;",
        "com.bumptech.glide.GlideContext,getExternalCacheDir",
        "androidx.lifecycle.LifecycleService,getDatabasePath,[Ljava.lang.String;",
        "androidx.core.app.JobIntentService,getDir,[Ljava.lang.String;,[I",
        "android.app.PendingIntent,getActivities,[Landroid.content.Context;,[I,[[Landroid.content.Intent;,[I,[Landroid.os.Bundle;",
        "android.content.ContentResolver,releasePersistableUriPermission,[Landroid.net.Uri;,[I",
        "android.content.Context,getSystemServiceName,[Ljava.lang.Class;",
        "java.lang.reflect.Constructor,newInstance,[[Ljava.lang.Object;",
        "android.content.ContentResolver,setIsSyncable,[Landroid.accounts.Account;,[Ljava.lang.String;,[I",
        "android.content.Entity,getSubValues", "android.content.ContentProvider,getReadPermission",
        "com.cyneren.coordinatetracker.CoordinateService,getExternalCacheDirs",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getCodeCacheDir", "android.content.IntentFilter,",
        "android.content.pm.PackageManager,getComponentEnabledSetting,[Landroid.content.ComponentName;",
        "android.content.ContentResolver,uncanonicalize,[Landroid.net.Uri;",
        "android.view.Menu,addIntentOptions,[I,[I,[I,[Landroid.content.ComponentName;,[[Landroid.content.Intent;,[Landroid.content.Intent;,[I,[[Landroid.view.MenuItem;",
        "androidx.room.MultiInstanceInvalidationService,getExternalCacheDir",
        "android.os.Parcel,writeValue,[Ljava.lang.Object;",
        "android.content.ContentProviderOperation,newDelete,[Landroid.net.Uri;",
        "com.lormevio.notate.MdmApplication,getExternalCacheDir",
        "com.cyneren.coordinatetracker.CoordinateService,getFileStreamPath,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper$g,openFile,[Landroid.net.Uri;,[Ljava.lang.String;",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getObbDirs",
        "android.content.Context,getPackageResourcePath",
        "com.lormevio.notate.activity.TestActivity,getExternalFilesDirs,[Ljava.lang.String;",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getExternalCacheDir",
        "com.pspdfkit.document.printing.PrintActivity,getExternalMediaDirs",
        "javax.xml.transform.stream.StreamResult,,[Ljava.io.File;",
        "android.app.NotificationManager,notify,[Ljava.lang.String;,[I,[Landroid.app.Notification;",
        "android.app.LocalActivityManager,startActivity,[Ljava.lang.String;,[Landroid.content.Intent;",
        "androidx.room.MultiInstanceInvalidationService,getFilesDir",
        "androidx.appcompat.widget.TintContextWrapper,getObbDir", "java.io.FileOutputStream,,[Ljava.lang.String;",
        "javax.xml.transform.stream.StreamSource,setSystemId,[Ljava.io.File;",
        "android.content.pm.PackageManager,resolveService,[Landroid.content.Intent;,[I",
        "java.io.PrintStream,println,[J",
        "android.content.pm.PackageManager,queryIntentActivityOptions,[Landroid.content.ComponentName;,[[Landroid.content.Intent;,[Landroid.content.Intent;,[I",
        "android.content.pm.PackageManager,setComponentEnabledSetting,[Landroid.content.ComponentName;,[I,[I",
        "android.content.Context,checkUriPermission,[Landroid.net.Uri;,[Ljava.lang.String;,[Ljava.lang.String;,[I,[I,[I",
        "android.content.AsyncQueryHandler,startDelete,[I,[Ljava.lang.Object;,[Landroid.net.Uri;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.pspdfkit.document.printing.PrintActivity,getDatabasePath,[Ljava.lang.String;",
        "androidx.lifecycle.LifecycleService,getExternalCacheDirs", "android.accounts.AccountManager,getAccounts",
        "android.content.pm.LauncherApps,resolveActivity,[Landroid.content.Intent;,[Landroid.os.UserHandle;",
        "com.pspdfkit.ui.PdfMediaDialog,getExternalFilesDirs,[Ljava.lang.String;",
        "android.content.ContentResolver,acquireContentProviderClient,[Landroid.net.Uri;",
        "android.content.Context,getObbDir", "java.util.zip.ZipFile,,[Ljava.io.File;,[I",
        "org.apache.http.conn.scheme.SocketFactory,connectSocket,[Ljava.net.Socket;,[Ljava.lang.String;,[I,[Ljava.net.InetAddress;,[I,[Lorg.apache.http.params.HttpParams;",
        "android.os.Environment,isExternalStorageLegacy,[Ljava.io.File;",
        "androidx.core.app.NotificationCompatSideChannelService,getDatabasePath,[Ljava.lang.String;",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getDatabasePath,[Ljava.lang.String;",
        "com.fasterxml.aalto.sax.SAXParserImpl,parse,[Lcom.valmelix.transformer.wrapper.l;,[Lorg.xml.sax.helpers.DefaultHandler;",
        "com.cyneren.coordinatetracker.CoordinateService,getObbDirs",
        "android.content.ContentResolver,getType,[Landroid.net.Uri;",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getCacheDir",
        "java.io.PrintStream,print,[F", "android.content.IntentFilter,hasAction,[Ljava.lang.String;",
        "com.talrotra.service.AppConnectConfigService,getExternalFilesDirs,[Ljava.lang.String;",
        "android.accounts.AccountManager,getAccountsByType,[Ljava.lang.String;",
        "android.content.pm.PackageManager,checkSignatures,[Ljava.lang.String;,[Ljava.lang.String;",
        "android.content.ContentResolver,canonicalize,[Landroid.net.Uri;",
        "android.accounts.AccountManager,getAuthToken,[Landroid.accounts.Account;,[Ljava.lang.String;,[Z,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "android.content.ContentProviderClient,openAssetFile,[Landroid.net.Uri;,[Ljava.lang.String;",
        "androidx.core.app.NotificationCompatSideChannelService,getExternalMediaDirs",
        "android.content.IntentFilter,hasDataAuthority,[Landroid.net.Uri;",
        "android.content.ContentResolver,cancelSync,[Landroid.net.Uri;",
        "androidx.room.MultiInstanceInvalidationService,getFileStreamPath,[Ljava.lang.String;",
        "com.valmelix.FPAccount,writeToParcel,[Landroid.os.Parcel;,[I",
        "androidx.appcompat.widget.TintContextWrapper,getCodeCacheDir",
        "android.graphics.drawable.BitmapDrawable,,[Landroid.content.res.Resources;,[Ljava.lang.String;",
        "android.media.MediaMetadataRetriever,setDataSource,[Ljava.io.FileDescriptor;",
        "android.net.SSLCertificateSocketFactory,getDefault,[I,[Landroid.net.SSLSessionCache;",
        "androidx.media.MediaBrowserServiceCompat,getExternalFilesDirs,[Ljava.lang.String;",
        "android.content.IntentFilter,matchDataAuthority,[Landroid.net.Uri;",
        "android.content.Intent,setPackage,[Ljava.lang.String;",
        "com.cyneren.coordinatetracker.CoordinateService,getCacheDir", "android.database.Cursor,getNotificationUri",
        "android.content.pm.PackageManager,getApplicationIcon,[Ljava.lang.String;",
        "android.os.StatFs,,[Ljava.lang.String;", "android.os.Message,writeToParcel,[Landroid.os.Parcel;,[I",
        "android.media.MediaMetadataRetriever,release", "io.fabric.sdk.android.FabricContext,getFilesDir",
        "android.provider.SyncStateContract$Helpers,newSetOperation,[Landroid.net.Uri;,[Landroid.accounts.Account;,[[B",
        "android.app.Activity,startIntentSenderForResult,[Landroid.content.IntentSender;,[I,[Landroid.content.Intent;,[I,[I,[I,[Landroid.os.Bundle;",
        "android.graphics.drawable.BitmapDrawable,,[Landroid.graphics.Bitmap;",
        "androidx.core.app.ComponentActivity,getDatabasePath,[Ljava.lang.String;",
        "android.content.Entity,addSubValue,[Landroid.net.Uri;,[Landroid.content.ContentValues;",
        "io.fabric.sdk.android.FabricContext,getExternalCacheDirs", "java.io.FileOutputStream,,[Ljava.lang.String;,[Z",
        "android.database.sqlite.SQLiteDatabase,openOrCreateDatabase,[Ljava.lang.String;,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;",
        "java.io.PrintWriter,,[Ljava.lang.String;", "android.content.ContentProvider,getPathPermissions",
        "com.pspdfkit.document.printing.PrintActivity,getExternalFilesDirs,[Ljava.lang.String;",
        "java.lang.reflect.Constructor,getExceptionTypes", "com.cyneren.coordinatetracker.CoordinateService,getDataDir",
        "android.content.IntentFilter,matchData,[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.net.Uri;",
        "com.cyneren.coordinatetracker.CoordinateService,getDir,[Ljava.lang.String;,[I",
        "android.content.ContentResolver,update,[Landroid.net.Uri;,[Landroid.content.ContentValues;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "androidx.core.app.NotificationCompatSideChannelService,getExternalCacheDirs",
        "com.pspdfkit.document.printing.PrintActivity,getDir,[Ljava.lang.String;,[I",
        "android.app.Activity,startActivityIfNeeded,[Landroid.content.Intent;,[I",
        "android.content.ContentProviderOperation,newAssertQuery,[Landroid.net.Uri;",
        "android.content.Context,registerReceiver,[Landroid.content.BroadcastReceiver;,[Landroid.content.IntentFilter;,[Ljava.lang.String;,[Landroid.os.Handler;",
        "androidx.core.app.NotificationCompatSideChannelService,getObbDirs",
        "javax.xml.transform.stream.StreamSource,,[Ljava.io.Reader;,[Ljava.lang.String;",
        "androidx.core.app.JobIntentService,getCodeCacheDir", "android.accounts.Account,,[Landroid.os.Parcel;",
        "androidx.core.app.JobIntentService,getFilesDir",
        "androidx.core.app.ComponentActivity,getFileStreamPath,[Ljava.lang.String;", "java.io.PrintStream,print,[D",
        "android.content.ContentResolver,loadThumbnail,[Landroid.net.Uri;,[Landroid.util.Size;,[Landroid.os.CancellationSignal;",
        "androidx.appcompat.view.ContextThemeWrapper,getExternalFilesDirs,[Ljava.lang.String;",
        "android.app.ActivityManager,getRunningAppProcesses",
        "java.lang.Runtime,exec,[Ljava.lang.String;,[[Ljava.lang.String;",
        "androidx.core.app.JobIntentService,getExternalFilesDirs,[Ljava.lang.String;",
        "androidx.core.app.NotificationCompatSideChannelService,getExternalFilesDir,[Ljava.lang.String;",
        "android.content.ContentProviderClient,insert,[Landroid.net.Uri;,[Landroid.content.ContentValues;",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getExternalFilesDir,[Ljava.lang.String;",
        "java.io.PrintStream,,[Ljava.io.OutputStream;", "android.os.Parcelable,writeToParcel,[Landroid.os.Parcel;,[I",
        "androidx.room.MultiInstanceInvalidationService,getCacheDir",
        "android.media.MediaPlayer,setDataSource,[Ljava.io.FileDescriptor;",
        "com.lormevio.notate.MdmApplication,getExternalFilesDir,[Ljava.lang.String;",
        "android.provider.SyncStateContract$Helpers,update,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[[B",
        "android.database.sqlite.SQLiteDatabase,openDatabase,[Ljava.lang.String;,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;,[I,[Landroid.database.DatabaseErrorHandler;",
        "android.content.IntentFilter,match,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.net.Uri;,[Ljava.util.Set;,[Ljava.lang.String;",
        "android.accounts.AccountManager,removeAccount,[Landroid.accounts.Account;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "android.net.http.HttpResponseCache,install,[Ljava.io.File;,[J",
        "androidx.core.app.NotificationCompatSideChannelService,getExternalCacheDir",
        "android.content.ContentResolver,call,[Landroid.net.Uri;,[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getExternalCacheDirs",
        "android.content.pm.LauncherApps,isActivityEnabled,[Landroid.content.ComponentName;,[Landroid.os.UserHandle;",
        "com.valmelix.locksmith.LockSmithWrapper$g,update,[Landroid.net.Uri;,[Landroid.content.ContentValues;,[Ljava.lang.String;,[[Ljava.lang.String;",
        "com.pspdfkit.document.printing.PrintActivity,getDataDir",
        "android.content.Context,startIntentSender,[Landroid.content.IntentSender;,[Landroid.content.Intent;,[I,[I,[I",
        "com.pspdfkit.ui.PdfMediaDialog,getExternalFilesDir,[Ljava.lang.String;",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getFilesDir",
        "androidx.core.app.ComponentActivity,getCacheDir",
        "android.content.ContentProviderClient,query,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "android.content.pm.LauncherActivityInfo,getComponentName",
        "com.cyneren.coordinatetracker.CoordinateService,getNoBackupFilesDir", "java.io.PrintStream,println,[F",
        "java.lang.Class,getDeclaredMethod,[Ljava.lang.String;,[[Ljava.lang.Class;",
        "android.content.Intent,resolveActivity,[Landroid.content.pm.PackageManager;",
        "com.lormevio.notate.service.AudioServiceKt,getCacheDir",
        "android.app.Activity,startIntentSenderFromChild,[Landroid.app.Activity;,[Landroid.content.IntentSender;,[I,[Landroid.content.Intent;,[I,[I,[I",
        "android.media.MediaRecorder,stop",
        "android.accounts.AccountManager,getAuthToken,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;,[Landroid.app.Activity;,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "io.fabric.sdk.android.FabricContext,getFileStreamPath,[Ljava.lang.String;",
        "android.app.Activity,createPendingResult,[I,[Landroid.content.Intent;,[I", "android.content.Intent,getData",
        "android.content.ContentResolver,requestSync,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "java.lang.reflect.Method,getReturnType", "com.pspdfkit.document.printing.PrintActivity,getCodeCacheDir",
        "androidx.core.app.JobIntentService,getDataDir", "android.content.Intent,toString",
        "android.content.pm.PackageManager,getLaunchIntentForPackage,[Ljava.lang.String;",
        "java.lang.reflect.Method,getExceptionTypes", "java.io.PrintStream,print,[Ljava.lang.String;",
        "android.content.ContentResolver,openOutputStream,[Landroid.net.Uri;,[Ljava.lang.String;",
        "androidx.appcompat.widget.TintContextWrapper,getObbDirs", "android.content.Intent,toUri,[I",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getObbDir",
        "androidx.core.app.ComponentActivity,getExternalFilesDir,[Ljava.lang.String;",
        "com.pspdfkit.ui.PdfMediaDialog,getDir,[Ljava.lang.String;,[I",
        "android.content.Intent,getParcelableArrayListExtra,[Ljava.lang.String;",
        "androidx.room.MultiInstanceInvalidationService,getDataDir",
        "com.bumptech.glide.GlideContext,getDatabasePath,[Ljava.lang.String;",
        "javax.xml.transform.stream.StreamResult,setSystemId,[Ljava.io.File;",
        "android.content.pm.ShortcutInfo$Builder,setIntent,[Landroid.content.Intent;",
        "androidx.appcompat.view.ContextThemeWrapper,getFilesDir",
        "android.accounts.AccountManager,getAuthToken,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;,[Z,[Landroid.accounts.AccountManagerCallback;,[Landroid.os.Handler;",
        "com.lormevio.notate.MdmApplication,getExternalMediaDirs",
        "androidx.core.app.NotificationCompatSideChannelService,getCacheDir", "java.io.PrintWriter,,[Ljava.io.Writer;",
        "android.app.Activity,setResult,[I,[Landroid.content.Intent;",
        "android.content.pm.PackageManager,getActivityIcon,[Landroid.content.Intent;",
        "android.database.sqlite.SQLiteDatabase,openOrCreateDatabase,[Ljava.lang.String;,[Landroid.database.sqlite.SQLiteDatabase$CursorFactory;,[Landroid.database.DatabaseErrorHandler;",
        "android.content.ContentResolver,getIsSyncable,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "android.content.res.AssetManager,openFd,[Ljava.lang.String;",
        "android.accounts.AccountManager,invalidateAuthToken,[Ljava.lang.String;,[Ljava.lang.String;",
        "android.content.Context,getSharedPreferences,[Ljava.lang.String;,[I",
        "androidx.media.MediaBrowserServiceCompat,getFileStreamPath,[Ljava.lang.String;",
        "android.content.ContentProviderClient,openTypedAssetFileDescriptor,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.Bundle;,[Landroid.os.CancellationSignal;",
        "java.lang.Runtime,nativeLoad,[Ljava.lang.String;,[Ljava.lang.ClassLoader;,[Ljava.lang.String;",
        "android.content.ContentResolver,call,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "com.pspdfkit.ui.PdfMediaDialog,getFileStreamPath,[Ljava.lang.String;",
        "android.content.ContentResolver,applyBatch,[Ljava.lang.String;,[Ljava.util.ArrayList;",
        "android.content.ContentResolver,openFile,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "android.content.Context,getPackageCodePath",
        "android.app.PendingIntent,send,[Landroid.content.Context;,[I,[Landroid.content.Intent;,[Landroid.app.PendingIntent$OnFinished;,[Landroid.os.Handler;",
        "android.content.ContentResolver,cancelSync,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "android.content.pm.PackageManager,getReceiverInfo,[Landroid.content.ComponentName;,[I",
        "android.content.Intent,putExtras,[Landroid.content.Intent;",
        "android.content.Context,enforceUriPermission,[Landroid.net.Uri;,[I,[I,[I,[Ljava.lang.String;",
        "com.lormevio.notate.service.ews.EwsFlaggedItemsService,getObbDirs",
        "com.valmelix.locksmith.LockSmithWrapper$g,bulkInsert,[Landroid.net.Uri;,[[Landroid.content.ContentValues;",
        "android.content.Intent,putParcelableArrayListExtra,[Ljava.lang.String;,[Ljava.util.ArrayList;",
        "android.accounts.AccountManager,getPassword,[Landroid.accounts.Account;",
        "androidx.core.app.ComponentActivity,getObbDir", "com.bumptech.glide.GlideContext,getObbDir",
        "android.content.Intent,getAction", "android.app.Activity,startNextMatchingActivity,[Landroid.content.Intent;",
        "android.content.ContentResolver,openAssetFileDescriptor,[Landroid.net.Uri;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "android.webkit.WebView,loadDataWithBaseURL,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.valmelix.locksmith.LockSmithWrapper$g,getType,[Landroid.net.Uri;",
        "java.io.PrintStream,println,[Ljava.lang.Object;",
        "io.fabric.sdk.android.FabricContext,getExternalFilesDir,[Ljava.lang.String;",
        "androidx.lifecycle.LifecycleService,getObbDirs", "android.media.MediaRecorder,reset",
        "org.apache.http.client.HttpClient,execute,[Lorg.apache.http.client.methods.HttpUriRequest;,[Lorg.apache.http.client.ResponseHandler;",
        "android.content.Context,checkUriPermission,[Landroid.net.Uri;,[I,[I,[I",
        "android.content.Context,stopService,[Landroid.content.Intent;",
        "java.io.PrintWriter,,[Ljava.lang.String;,[Ljava.lang.String;",
        "com.talrotra.service.AppConnectConfigService,getNoBackupFilesDir",
        "com.lormevio.notate.service.AudioServiceKt,getDir,[Ljava.lang.String;,[I",
        "android.content.pm.PackageManager,getActivityInfo,[Landroid.content.ComponentName;,[I",
        "androidx.room.MultiInstanceInvalidationService,getObbDir", "com.pspdfkit.ui.PdfMediaDialog,getCacheDir",
        "android.os.Messenger,send,[Landroid.os.Message;",
        "org.apache.http.client.HttpClient,execute,[Lorg.apache.http.client.methods.HttpUriRequest;,[Lorg.apache.http.client.ResponseHandler;,[Lorg.apache.http.protocol.HttpContext;",
        "com.lormevio.notate.service.AudioServiceKt,getObbDirs",
        "android.content.ContentResolver,getPeriodicSyncs,[Landroid.accounts.Account;,[Ljava.lang.String;",
        "android.content.ContentResolver,query,[Landroid.net.Uri;,[[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.lang.String;,[Landroid.os.CancellationSignal;",
        "java.io.PrintWriter,,[Ljava.io.OutputStream;", "java.lang.ClassLoader,loadClass,[Ljava.lang.String;",
        "android.content.Context,sendStickyOrderedBroadcast,[Landroid.content.Intent;,[Landroid.content.BroadcastReceiver;,[Landroid.os.Handler;,[I,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "android.app.Application,attachBaseContext,[Landroid.content.Context;",
        "android.content.ContentProviderClient,getStreamTypes,[Landroid.net.Uri;,[Ljava.lang.String;",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getExternalMediaDirs",
        "android.accounts.AccountManager,addAccountExplicitly,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "java.io.PrintStream,print,[I", "android.content.Context,sendStickyBroadcast,[Landroid.content.Intent;",
        "com.lormevio.notate.MdmApplication,getFileStreamPath,[Ljava.lang.String;",
        "java.io.PrintStream,,[Ljava.io.OutputStream;,[Z",
        "android.content.Intent,parseIntent,[Landroid.content.res.Resources;,[Lorg.xmlpull.v1.XmlPullParser;,[Landroid.util.AttributeSet;",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getFilesDir",
        "com.cyneren.coordinatetracker.CoordinateService,getCodeCacheDir",
        "androidx.core.app.JobIntentService,getNoBackupFilesDir",
        "androidx.core.app.JobIntentService,getExternalCacheDir", "android.widget.RemoteViews,,[Ljava.lang.String;,[I",
        "android.media.MediaMetadataRetriever,setDataSource,[Ljava.lang.String;,[Ljava.util.Map;",
        "androidx.media.MediaBrowserServiceCompat,getCacheDir",
        "android.app.ActivityManager,addAppTask,[Landroid.app.Activity;,[Landroid.content.Intent;,[Landroid.app.ActivityManager$TaskDescription;,[Landroid.graphics.Bitmap;",
        "com.lormevio.notate.service.sync.SyncServiceHandlerKt,getExternalMediaDirs", "java.net.URL,openConnection",
        "io.fabric.sdk.android.FabricContext,getDir,[Ljava.lang.String;,[I",
        "android.content.IntentFilter,,[Ljava.lang.String;", "java.io.PrintStream,println,[[C",
        "androidx.core.app.JobIntentService,getExternalMediaDirs",
        "androidx.core.app.ComponentActivity,getDir,[Ljava.lang.String;,[I",
        "android.content.pm.PackageManager,getInstallerPackageName,[Ljava.lang.String;",
        "java.lang.reflect.Method,invoke,[Ljava.lang.Object;,[[Ljava.lang.Object;",
        "io.fabric.sdk.android.FabricContext,getExternalMediaDirs",
        "android.provider.SyncStateContract$Helpers,insert,[Landroid.content.ContentProviderClient;,[Landroid.net.Uri;,[Landroid.accounts.Account;,[[B",
        "android.content.RestrictionsManager,getManifestRestrictions,[Ljava.lang.String;",
        "android.content.pm.PackageManager,queryBroadcastReceivers,[Landroid.content.Intent;,[I",
        "androidx.media.MediaBrowserServiceCompat,getObbDirs",
        "androidx.room.MultiInstanceInvalidationService,getExternalFilesDir,[Ljava.lang.String;",
        "android.content.Intent,getComponent",
        "android.content.ContentResolver,notifyChange,[Landroid.net.Uri;,[Landroid.database.ContentObserver;,[Z",
        "android.content.ContentProvider,setPathPermissions,[[Landroid.content.pm.PathPermission;",
        "com.lormevio.notate.activity.TestActivity,getDatabasePath,[Ljava.lang.String;",
        "androidx.appcompat.view.ContextThemeWrapper,getFileStreamPath,[Ljava.lang.String;",
        "java.net.Socket,shutdownOutput", "android.webkit.CacheManager,getCacheFileBaseDir",
        "com.lormevio.notate.service.AudioServiceKt,getNoBackupFilesDir",
        "androidx.appcompat.view.ContextThemeWrapper,getDataDir",
        "android.widget.VideoView,setVideoPath,[Ljava.lang.String;",
        "android.os.Environment,getExternalStorageState,[Ljava.io.File;",
        "android.app.ActivityManager$AppTask,startActivity,[Landroid.content.Context;,[Landroid.content.Intent;,[Landroid.os.Bundle;",
        "com.lormevio.notate.MdmApplication,getNoBackupFilesDir",
        "android.content.Context,getSystemService,[Ljava.lang.String;",
        "androidx.media.MediaBrowserServiceCompat,getDataDir", "java.io.PrintStream,print,[C",
        "com.cyneren.coordinatetracker.CoordinateService,getDatabasePath,[Ljava.lang.String;",
        "android.media.MediaMetadataRetriever,setDataSource,[Landroid.content.Context;,[Landroid.net.Uri;",
        "android.content.Context,getDir,[Ljava.lang.String;,[I",
        "android.accounts.AccountManager,newChooseAccountIntent,[Landroid.accounts.Account;,[Ljava.util.ArrayList;,[[Ljava.lang.String;,[Z,[Ljava.lang.String;,[Ljava.lang.String;,[[Ljava.lang.String;,[Landroid.os.Bundle;",
        "android.content.Context,getFileStreamPath,[Ljava.lang.String;",
        "android.content.Context,getExternalFilesDirs,[Ljava.lang.String;",
        "androidx.appcompat.view.ContextThemeWrapper,getObbDir",
        "android.content.ContentResolver,removePeriodicSync,[Landroid.accounts.Account;,[Ljava.lang.String;,[Landroid.os.Bundle;",
        "android.media.MediaPlayer,setDataSource,[Ljava.lang.String;", "android.content.Intent,,[Ljava.lang.String;",
        "android.content.Context,getPackageName",
        "com.bumptech.glide.GlideContext,getFileStreamPath,[Ljava.lang.String;",
        "androidx.appcompat.widget.TintContextWrapper,getExternalMediaDirs",
        "java.lang.Runtime,exec,[Ljava.lang.String;,[[Ljava.lang.String;,[Ljava.io.File;",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getFileStreamPath,[Ljava.lang.String;",
        "android.content.pm.PackageManager,getPackageInfo,[Ljava.lang.String;,[I",
        "com.bumptech.glide.GlideContext,getDir,[Ljava.lang.String;,[I",
        "android.database.Cursor,setNotificationUri,[Landroid.content.ContentResolver;,[Landroid.net.Uri;",
        "android.content.Context,revokeUriPermission,[Landroid.net.Uri;,[I",
        "com.pspdfkit.document.printing.PrintActivity,getFilesDir",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getCodeCacheDir",
        "android.os.Environment,getExternalStoragePublicDirectory,[Ljava.lang.String;",
        "androidx.lifecycle.LifecycleService,getDir,[Ljava.lang.String;,[I", "java.io.PrintWriter,,[Ljava.io.File;",
        "androidx.media.MediaBrowserServiceCompatApi21$MediaBrowserServiceAdaptor,getObbDir",
        "android.app.Fragment,startActivity,[Landroid.content.Intent;,[Landroid.os.Bundle;",
        "android.view.Window,clearFlags,[I", "java.io.PrintStream,,[Ljava.io.File;,[Ljava.lang.String;",
        "javax.xml.transform.stream.StreamSource,,[Ljava.io.InputStream;",
        "android.content.ContentResolver,getSyncAdapterTypes",
        "android.app.PendingIntent,getActivities,[Landroid.content.Context;,[I,[[Landroid.content.Intent;,[I",
        "com.lormevio.notate.service.PreviewGeneratingServiceKt,getExternalFilesDirs,[Ljava.lang.String;",
        "com.lormevio.notate.activity.TestActivity,getFilesDir", "androidx.core.app.JobIntentService,getObbDir",
        "com.talrotra.service.AppConnectConfigService,getExternalCacheDirs", "java.io.PrintStream,println,[D",
        "android.media.MediaRecorder,setOutputFile,[Ljava.lang.String;",
        "com.talrotra.service.AppConnectConfigService,getDataDir",
        "android.provider.SyncStateContract$Helpers,newUpdateOperation,[Landroid.net.Uri;,[[B",
        "org.apache.http.protocol.HttpContext,getAttribute,[Ljava.lang.String;",
        "android.content.ContentResolver,openAssetFileDescriptor,[Landroid.net.Uri;,[Ljava.lang.String;",
        "java.io.PrintStream,,[Ljava.io.File;", "android.content.ContentProviderOperation,newUpdate,[Landroid.net.Uri;",
        "java.util.jar.Pack200$Packer,pack,[Ljava.util.jar.JarFile;,[Ljava.io.OutputStream;"})
public final class FPMethodReflect {
	
	private static final String LOG_TAG = "FPMethodReflect";
	/**
	 * substitutes for constructors.
	 */
	private static HashMap<Constructor, Constructor> csubstitutes;
	/**
	 * substitutes for methods.
	 */
	private static HashMap<Method, MethodInfo> msubstitutes;
	/**
	 * direct substitutes loaded lazily.
	 */
	private static HashMap<String, String> strsubs;
	// Maps a pre entry to its nvpost entry. load() adds a key only when the nvpost string is
	// non-empty, so an absent key and an empty nvpost mean the same thing. In both cases
	// getDirectInfo passes null to load(String), gets null back, and builds a MethodInfo whose
	// nonVirtualMethod is null.
	private static HashMap<String, String> nvstrsubs;
	// Maps the binary name of a class that has a constructor entry in pre to the class named by
	// the first field of the matching post entry, and getSub(Class) returns that class. Unlike the
	// other maps it is created when the class is initialized, not in load(). It is keyed by class
	// rather than by constructor, so when one class has several constructor entries, the last of
	// them whose post class loads decides the replacement.
	private static HashMap<String, Class<?>> replacesConstructorSubs = new HashMap<String, Class<?>>();
	/**
	 * Interface whose implementing classes get no non-virtual substitute.
	 */
	private static Class<?> inAppInterface;
	// Every member is static and the state lives in static fields, so the private constructor only
	// stops instances from being made.
	private FPMethodReflect(){}
	
	// Turns one table entry into a reflected member: the public method it names or, when the name
	// field is empty, the public constructor. It returns null for a null entry and for any class
	// or member that cannot be resolved, so callers treat "no entry" and "entry that does not
	// resolve" the same way. Example: "x.Y,a,[Landroid.content.Context;,[I" resolves to the public
	// method a(Context, int) of class x.Y, and "x.Y," resolves to the public no-argument
	// constructor of x.Y.
	private static Member load(String subinfo) {
		// A null argument comes from a map lookup that found no key, as in getDirect or for an
		// absent nvpost entry. Returning null here means those callers need no check of their own.
		if(subinfo == null)
			return null;
		try{
			// The limit of -1 keeps trailing empty fields. A constructor entry with no parameters,
			// such as "x.Y,", therefore still splits into two fields with the second one empty,
			// and the name test below sees an empty string instead of failing on a missing index.
			String args[] = subinfo.split(",", -1);
			// Passing false to Class.forName loads the class without running its static
			// initializers. The loader that loaded FPMethodReflect is used rather than the
			// caller's, so every name in the table resolves against the same set of classes.
			Class<?> c = Class.forName(args[0], false, FPMethodReflect.class.getClassLoader());
			String methodname = args[1];
			// Every field after the class and member names is one parameter, so an entry with n
			// fields describes n-2 parameters. An entry of just "x.Y,b" gives an empty array and
			// so names a no-argument method.
			Class<?>[] methodArgs = new Class[args.length-2];
			for(int i = 0; i < methodArgs.length; i++){
				// Each parameter field names an array class because Class.forName accepts "[I" or
				// "[Landroid.content.Context;" but not "int". Loading the array class and taking
				// its component type gives back the parameter type, primitives included. For
				// example "[J" gives long, "[[B" gives byte[], and "[Landroid.os.Bundle;" gives
				// Bundle. Because array names are used for lookup, nested types appear with '$',
				// as in "[Landroid.net.Uri$Builder;".
				methodArgs[i] = Class.forName(args[i+2], false, FPMethodReflect.class.getClassLoader()).getComponentType();
			}
			// An empty member name marks a constructor, the same convention genBaseString follows
			// when it builds constructor keys.
			if(methodname.isEmpty()){
				// getConstructor finds only public constructors declared by the class itself, so a
				// replacement constructor must be public and must have exactly the listed
				// parameter types.
				return c.getConstructor(methodArgs);
			}
			else{
				// getMethod finds public methods, including those inherited from superclasses, and
				// matches on name and exact parameter types. The return type is not part of an
				// entry, so nothing here compares the substitute's return type with the
				// original's.
				return c.getMethod(methodname, methodArgs);
			}
		}
		catch(ClassNotFoundException e){
			// A class that cannot be loaded gives null instead of an exception. For a method
			// entry, getDirectInfo still returns a non-null MethodInfo whose fields are null, and
			// invoke then calls the original. For a constructor entry, getDirect returns null and
			// newInstance uses the original constructor.
			return null;
		}
		catch(NoSuchMethodException e){
			// A member that has that name and parameter list but is not public, or has no such
			// member at all, is also reported as null, with the same fallback to the original
			// member.
			return null;
		}
	}
	
	// Fills the lookup maps from the annotation once. Every caller reaches it from a synchronized
	// lookup that calls it before touching any map. Because it is synchronized too, concurrent
	// first lookups cannot build the maps twice or read them while they are half built.
	private static synchronized void load(){
		// strsubs also serves as the loaded flag. It is assigned first below, so once the maps
		// exist, every later call returns at once.
		if(strsubs != null){
			return;
		}
		// All four maps are created before any entry is read. csubstitutes and msubstitutes start
		// empty and fill only as lookups happen.
		strsubs = new HashMap<String, String>();
		nvstrsubs = new HashMap<String, String>();
		msubstitutes = new HashMap<Method, MethodInfo>();
		csubstitutes = new HashMap<Constructor, Constructor>();
		// getAnnotation sees only annotations that are kept at run time, so the table reaches this
		// code only through MethodHook's runtime retention.
		MethodHook annot = FPMethodReflect.class.getAnnotation(MethodHook.class);
		// inAppInterface is first set here. getSubNonVirtual reads it after calling getSubInfo,
		// which runs load() first, so the field is always set by the time that check uses it.
		inAppInterface = annot.inAppInterface();
		String[] pre = annot.pre();
		String[] post = annot.post();
		String[] nvpost = annot.nvpost();
		// The three arrays are paired only by position, so a length mismatch would join originals
		// to the wrong substitutes, and the whole table is rejected. Adding or removing an entry
		// means changing all three arrays at the same index.
		if(pre.length != post.length || pre.length != nvpost.length)
			throw new RuntimeException("FPMethodReflect: pre.length != post.length || pre.length != nvpost.length");
		// Apart from the constructor replacement classes, entries are stored as raw strings. Each
		// substitute is resolved only when a lookup first asks for it, so a table entry that is
		// never looked up costs no class loading.
		for(int i=0; i<pre.length; i++){
			String preI[] = pre[i].split(",", -1); //classname, methodname, JNI method sig
			// Only constructor entries feed replacesConstructorSubs. getSub(Class) therefore
			// returns a table class only for classes that have at least one constructor entry, and
			// every other class goes through name transformation instead.
			if(preI[1].isEmpty()){ //we have a constructor
				try {
					// Only the class field of the post entry is loaded here; the constructor
					// itself is resolved later, by getSub(Constructor). For the pre entry
					// "android.content.Intent,,[Ljava.lang.String;", the class named first in the
					// paired post entry is stored under the key "android.content.Intent".
					Class<?> c = Class.forName(post[i].split(",", -1)[0], false, FPMethodReflect.class.getClassLoader());
					replacesConstructorSubs.put(preI[0], c);
				} catch (ClassNotFoundException e) {
					// When the replacement class cannot be loaded, the whole entry is skipped,
					// including its strsubs and nvstrsubs keys. Both that constructor and
					// getSub(Class) then fall back to their default paths.
					continue;
				}
			}
			// A duplicate pre key overwrites the earlier post string, so the last occurrence in
			// the arrays wins. Method and constructor entries share this one map, and their keys
			// differ only in the member-name field.
			strsubs.put(pre[i], post[i]);
			// Empty nvpost strings are never stored, which is what makes nvstrsubs.get return null
			// for them in getDirectInfo.
			if(nvpost[i].length() > 0)
				nvstrsubs.put(pre[i], nvpost[i]);
		}
	}
	
	// Resolves the post entry for a key into a member, giving null when the key is absent or the
	// entry does not resolve. Only getSub(Constructor) uses it, and that method caches the result
	// either way.
	private static Member getDirect(String subkey) {
		return load(strsubs.get(subkey));
	}
	
	// Builds the substitute pair for one method key. Unlike getDirect, it separates an absent key,
	// which gives null so getSubInfo keeps searching, from a present key, which always gives a
	// MethodInfo, even one whose fields are both null. The search therefore stops at the first
	// class or interface that has an entry, whether or not that entry resolves.
	private static MethodInfo getDirectInfo(String subkey) {
		String methodInfo = strsubs.get(subkey);
		if(methodInfo == null){
			return null;
		}
		// The casts rely on method entries in pre being paired with method entries in post and
		// nvpost, because load(String) returns a Constructor whenever the member name is empty.
		return new MethodInfo((Method)load(strsubs.get(subkey)), (Method)load(nvstrsubs.get(subkey)));
	}
	
	// Returns the class name of a zero-length array of the given type, which is how the table
	// writes parameter types. int gives "[I", String gives "[Ljava.lang.String;" and String[]
	// gives "[[Ljava.lang.String;". The empty array is created only for its class.
	// Array.newInstance rejects void.class, so this method is never asked about void.
	private static String getArrayTypeString(Class<?> type){
		return Array.newInstance(type, 0).getClass().getName();
	}
	
	// Turns a type into its JNI descriptor by dropping the leading '[' from the array class name
	// and replacing dots with slashes. int becomes "I", String becomes "Ljava/lang/String;", and
	// long[] becomes "[J".
	private static String getTypeString(Class<?> type){
		// void needs its own case because no array of void can exist, so getArrayTypeString cannot
		// describe it. JNI writes void as "V".
		if(void.class.equals(type)){
			return "V";
		}
		else{
			// Nested classes keep their '$' separator, as in "Landroid/net/Uri$Builder;", which is
			// also how JNI descriptors write them. Only the first character is removed, so an
			// array parameter keeps the rest of its brackets.
			return getArrayTypeString(type).substring(1).replace(".", "/");
		}
	}
	
	// Builds the part of a table key that follows the class name: a comma, the member name, then a
	// comma and the array spelling of each parameter. For getDatabasePath(String) it gives
	// ",getDatabasePath,[Ljava.lang.String;". Constructors are passed an empty name, so a
	// no-argument constructor gives just ",", and "android.content.Intent" plus "," matches the
	// pre entry for Intent's no-argument constructor.
	private static String genBaseString(String methodName, Class<?>[] parameterTypes){
		// The leading comma lets callers prepend a class name directly. getSubInfo then only
		// changes that prefix as it moves through a hierarchy, while the rest of the key stays the
		// same.
		StringBuilder sb = new StringBuilder(",");
		sb.append(methodName);
		for(Class<?> cls : parameterTypes){
			sb.append(",");
			// Writing parameters with the same spelling the table uses is what lets a reflected
			// signature and a pre string be compared as plain strings in a HashMap lookup.
			sb.append(getArrayTypeString(cls));
		}
		return sb.toString();
	}
	
	
	private static Set<Class<?>> allInterfaces(Class<?> classObj){
		Set<Class<?>> interfaces = new HashSet<Class<?>>();
		LinkedList<Class<?>> queue = new LinkedList<Class<?>>();
		// Seeding the set with the class marks it as already seen. It is removed just before
		// returning, so the caller gets interfaces only, and an interface passed in is not listed
		// as its own superinterface.
		interfaces.add(classObj);
		queue.add(classObj);
		while(!queue.isEmpty()){
			Class<?> cls = queue.poll();
			Class<?>[] ifaces = cls.getInterfaces();
			for(Class<?> ifa : ifaces){
				// The contains test keeps an interface reached through several branches, such as a
				// shared superinterface, from being queued and scanned more than once.
				if(!interfaces.contains(ifa)){
					interfaces.add(ifa);
					queue.add(ifa);
				}
			}
		}
		interfaces.remove(classObj);
		// The result is a HashSet, so its iteration order is not defined. If more than one
		// interface at the same level has a table entry for the same method, which one getSubInfo
		// picks first is not fixed.
		return interfaces;
	}
	
	// The annotation's own justification says native code calls this method. A native caller finds
	// a Java method by name and signature at run time, so renaming this method or changing its
	// parameters would not show up as a compile error.
	@SuppressFBWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD", justification = "Called from JNI")
	private static synchronized Class<?> getSub(Class<?> cls) throws ClassNotFoundException {
		// load() must run before the map below is read, because replacesConstructorSubs stays
		// empty until the table has been read.
		load();
		String clsName = cls.getName();
		// getName gives the binary name, with '$' for nested classes, which is the form the pre
		// strings use. For android.content.Intent the key is "android.content.Intent", filled in
		// from its constructor entries.
		Class<?> replacement = replacesConstructorSubs.get(cls.getName()); 
		if(replacement != null)
			return replacement;
		// Any other class is looked up under the name FPReflect.getTransformedName returns for it,
		// again without running static initializers. If no class by that name loads, the
		// ClassNotFoundException goes to the caller.
		return Class.forName(FPReflect.getTransformedName(clsName), false, FPMethodReflect.class.getClassLoader()); //Assume we'll successfully transform.
	}
	
	// Returns the substitute taken from post, or null when neither the method's declaring class,
	// its superclasses nor their interfaces have an entry. invoke relies on it. getSubInfo never
	// returns null, so the pair itself needs no check.
	private static Method getSub(Method methodObj) {
		return getSubInfo(methodObj).method;
	}
	
	// Picks the substitute taken from nvpost when there is one. It returns null instead when the
	// method's declaring class is inAppInterface or a subtype of it. When there is no nvpost
	// substitute, it falls back to the post substitute, which is itself null when the method has
	// no entry at all.
	public static Method getSubNonVirtual(Method methodObj){
		// getSubInfo runs load() before anything else, so inAppInterface, which load() sets, is
		// already filled in when the check below reads it.
		MethodInfo mi = getSubInfo(methodObj);
		if(mi.nonVirtualMethod != null){
			// isAssignableFrom is true when the declaring class is inAppInterface itself or
			// implements or extends it. Such methods get null here even though an nvpost
			// substitute exists. Only methods that have an nvpost substitute reach this test; for
			// all others the post substitute is returned whatever their declaring class.
			if(inAppInterface.isAssignableFrom(methodObj.getDeclaringClass())){
				// Treat this like there's no sub.
				return null;
			}
			return mi.nonVirtualMethod;
		}
		else{
			// With no nvpost entry, the post substitute, or null, is returned just as
			// getSub(Method) would return it.
			return mi.method;
		}
	}
	
	// Finds the substitute pair for a method and caches it. It walks from the method's declaring
	// class up through its superclasses, trying at each level first the class's own key and then
	// the keys of all its interfaces, and takes the first key found. Example: for a method
	// getCacheDir() declared on android.content.ContextWrapper, it tries
	// "android.content.ContextWrapper,getCacheDir", then keys for any interfaces that class
	// declares, then "android.content.Context,getCacheDir", which is in the table.
	private static synchronized MethodInfo getSubInfo(Method methodObj){
		load();
		// Cached values include MethodInfo.EMPTY, so a method already known to have no substitute
		// costs one map lookup, not a new walk. Method objects are equal when their declaring
		// class, name, parameter types and return type match, so Method objects obtained
		// separately for the same method share one cache entry.
		MethodInfo mi = msubstitutes.get(methodObj);
		if(mi != null)
			return mi;
		// The name-and-parameters part of the key is built once. Only the class-name prefix
		// changes as the walk moves up.
		String midsig = genBaseString(methodObj.getName(), methodObj.getParameterTypes());
		// The walk starts at the declaring class, not at the runtime class of any receiver. An
		// entry written under a subclass is found only when the Method object itself is declared
		// on that subclass.
		Class<?> clsCursor = methodObj.getDeclaringClass();
		// getSuperclass returns null for Object and for any interface, which ends the loop. For a
		// method declared on an interface, only that interface's own key and its superinterfaces
		// are tried.
		while(clsCursor != null){
			// The class's own key is tried before its interfaces, so an entry on the class wins
			// over an entry on any interface at the same level.
			mi = getDirectInfo(clsCursor.getName() + midsig);
			if(mi != null){
				// The pair is stored under the Method the caller passed in, so the substitute
				// members resolved by getDirectInfo are reused on later calls instead of being
				// loaded again.
				msubstitutes.put(methodObj, mi);
				return mi;
			}
			//Look for sub interface of the method in the interfaces it implements.
			for(Class<?> ifa : allInterfaces(clsCursor)){
				// Interface keys have the same form as class keys: the interface's binary name
				// followed by the shared name-and-parameters part.
				mi = getDirectInfo(ifa.getName() + midsig);
				if(mi != null){
					msubstitutes.put(methodObj, mi);
					return mi;
				}
			}
			
			// Moving up only after the class and all its interfaces have been tried gives each
			// level priority over every level above it.
			clsCursor = clsCursor.getSuperclass();
		}
		// A miss is remembered too. load() reads the table only once, so a method that has no
		// entry now will never have one later.
		msubstitutes.put(methodObj, MethodInfo.EMPTY);
		return MethodInfo.EMPTY;
	}
	
	// Looks up the substitute constructor under the constructor's own declaring class only.
	// Constructors are not inherited, so unlike the method search there is no walk up the
	// hierarchy. Example: Intent(String) gives the key
	// "android.content.Intent,,[Ljava.lang.String;".
	private static synchronized Constructor getSub(Constructor constructorObj) {
		load();
		// containsKey is used because a constructor without a substitute is stored with a null
		// value. A plain get could not tell that cached null apart from a constructor that has not
		// been looked up yet.
		if(csubstitutes.containsKey(constructorObj)){
			return csubstitutes.get(constructorObj);
		}
		// An empty member name makes genBaseString start with two commas whenever there are
		// parameters, matching the constructor form of the pre strings.
		String midsig = constructorObj.getDeclaringClass().getName() + genBaseString("", constructorObj.getParameterTypes());
		// getDirect returns null both when the key is absent and when its post entry does not
		// resolve, and in both cases newInstance uses the original constructor. The cast holds for
		// constructor entries because load(String) returns a Constructor when the post member name
		// is empty.
		Constructor result = (Constructor)getDirect(midsig);
		// Hits and misses alike are stored, so each constructor is resolved at most once.
		csubstitutes.put(constructorObj, result);
		return result;
	}
	
	
	/**
	 * Invokes the substitute of the method if there is one, with instance and
	 * parameters combined if a nonstatic method; otherwise invokes the method itself.
	 * 
	 * @param methodObj Method to substitute
	 * @param instanceOrNull obj if non-static, null if static
	 * @param parameters subsequent arguments
	 * @return result of method call
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static Object invoke(Method methodObj, Object instanceOrNull, Object... parameters) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// The substitute lookup is cached per Method, so after the first call, repeated calls with
		// the same Method cost one map lookup before the actual call.
		Method submethod = getSub(methodObj);
		// Without a substitute the original method is called, the same as a direct Method.invoke
		// except that the access check is turned off.
		if(submethod == null){
			Method actualMethod;
			try {
				// getDeclaredMethod finds the method on its declaring class whatever its access
				// level, and hands back its own Method object. The setAccessible call below
				// therefore changes that object, not methodObj, which the caller still holds.
				actualMethod = methodObj.getDeclaringClass().getDeclaredMethod(methodObj.getName(), methodObj.getParameterTypes());
			} catch (NoSuchMethodException e) {
				// NoSuchMethodException is not among the exceptions invoke declares. It is logged,
				// its stack trace printed, and it is then thrown again as an unchecked
				// RuntimeException.
				com.valmelix.logger.Logger.d("FPReflect", "Can't copy method?! "+methodObj);
				e.printStackTrace();
				throw new RuntimeException("Can't copy method: "+methodObj);
			}
			// Turning off the access check lets a private, package-private or protected method be
			// called from here, although this class sits outside that method's class and package.
			actualMethod.setAccessible(true);
			// For the two-argument clearApplicationUserData(packageName, observer), the first
			// argument is cast to String and passed through ForgeUtils.transformPackageName, and the
			// second is passed on as is. The public no-argument form is called as it is.
			if(instanceOrNull instanceof ActivityManager && "clearApplicationUserData".equals(methodObj.getName()) && parameters.length == 2){
				// The instanceof test comes first, so a null receiver, or any other class with a
				// method of the same name, takes the ordinary call below.
				return actualMethod.invoke(instanceOrNull, ForgeUtils.transformPackageName((String)parameters[0]), parameters[1]);
			}
			// Anything the original method throws arrives wrapped in InvocationTargetException, as
			// with a plain Method.invoke. A static method is called with whatever instanceOrNull
			// holds, which Method.invoke ignores.
			return actualMethod.invoke(instanceOrNull, parameters);
		}
		// For a static method the substitute takes the arguments exactly as given, so its
		// parameter list must match the original's.
		Object[] actualParams = parameters;
		// Substitutes are static methods that take the receiver as their first parameter, so for
		// an instance method the argument array is rebuilt with the receiver in front. Example: a
		// call on ctx with the argument "name" becomes the array [ctx, "name"] for a substitute
		// declared with parameters (Context, String).
		if(!Modifier.isStatic(methodObj.getModifiers())){
			// The new array is one element longer than parameters and is filled separately, so the
			// caller's array is left unchanged.
			actualParams = new Object[parameters.length+1];
			actualParams[0] = instanceOrNull;
			// The original arguments are copied after the receiver, in the same order.
			System.arraycopy(parameters, 0, actualParams, 1, parameters.length);
		}
		// The receiver is null because the substitute is static. Its result is returned unchanged,
		// and anything it throws arrives wrapped in InvocationTargetException, the same way an
		// exception from the original would.
		return submethod.invoke(null, actualParams);
	}
	
	// Creates the object through the substitute constructor when the table has one, and through
	// the original constructor otherwise. The arguments are passed on unchanged, so a replacement
	// constructor must accept the original's arguments. The object returned is then an instance of
	// the replacement class, not necessarily of constructorObj's class.
	public static Object newInstance(Constructor constructorObj, Object... parameters) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
		// The lookup is cached per Constructor, and a null result, meaning no substitute, is
		// cached as well.
		Constructor substitution = getSub(constructorObj);
		if(substitution == null){
			Constructor actualConstructor;
			try {
				// As in invoke, getDeclaredConstructor finds the constructor whatever its access
				// level and hands back its own Constructor object, so setting it accessible below
				// leaves the caller's constructorObj unchanged.
				actualConstructor = constructorObj.getDeclaringClass().getDeclaredConstructor(constructorObj.getParameterTypes());
			} catch (NoSuchMethodException e) {
				// NoSuchMethodException is not declared by newInstance. It is logged, its stack
				// trace printed, and it is then thrown again as an unchecked RuntimeException.
				com.valmelix.logger.Logger.d("FPReflect", "Can't copy constructor?! "+constructorObj);
				e.printStackTrace();
				throw new RuntimeException("Can't copy constructor: "+constructorObj);
			}
			// Turning off the access check lets a non-public constructor be used from outside its
			// class and package.
			actualConstructor.setAccessible(true);
			// Constructor.newInstance throws InstantiationException when the declaring class is
			// abstract, and wraps anything the constructor itself throws in
			// InvocationTargetException.
			return actualConstructor.newInstance(parameters);
		}
		// No receiver is added, because the substitute here is itself a constructor, not a static
		// method. It is not made accessible here; load(String) finds only public constructors,
		// which need no such step.
		return substitution.newInstance(parameters);
	}
	
	// Builds the JNI descriptor of a constructor: the parameter descriptors in parentheses,
	// followed by V because constructors return nothing. Example: Intent(String, Uri) gives
	// "(Ljava/lang/String;Landroid/net/Uri;)V", and a no-argument constructor gives "()V".
	public static String getJNISignatureConstructor(Constructor cons){
		Class<?>[] params = cons.getParameterTypes();
		StringBuilder sb = new StringBuilder();

		sb.append("(");
		for(Class<?> cls : params){
			sb.append(getTypeString(cls));
		}
		sb.append(")");
		// void.class goes through the special case in getTypeString and comes out as "V".
		sb.append(getTypeString(void.class));

		return sb.toString();
	}
	
	// Same layout as getJNISignatureConstructor, with the method's real return type at the end.
	// Example: int f(long[], boolean) gives "([JZ)I", and String g() gives "()Ljava/lang/String;".
	public static String getJNISignatureMethod(Method meth){
		Class<?>[] params = meth.getParameterTypes();
		StringBuilder sb = new StringBuilder();

		sb.append("(");
		for(Class<?> cls : params){
			sb.append(getTypeString(cls));
		}
		sb.append(")");
		// A void return type also goes through the special case in getTypeString, giving a
		// trailing "V".
		sb.append(getTypeString(meth.getReturnType()));

		return sb.toString();
	}
	
	/**
	 * Gets JNI signatures for native methods
	 * 
	 * @param classNames names of the declaring classes
	 * @param methodNames names of the native methods
	 * @return the signatures, null entries for methods not found, or null if a class is missing
	 */
	public static String[] getJNISignatureOfNativeMethods(String[] classNames, String[] methodNames){
		// Pairs classNames[i] with methodNames[i], finds the native method of that name declared
		// on that class, and returns JNI descriptors in the same order as the input. Each distinct
		// class is loaded and scanned only once per call. Example: classes {A, A} with names {f,
		// g}, where only f is a native method declared on A, give {descriptor of f, null}.
		String[] result = new String[methodNames.length];
		// Maps each class name already scanned to its native methods, keyed by method name. The
		// map is local, so nothing carries over between calls.
		HashMap<String, HashMap<String, Method>> clsmethods = new HashMap<String, HashMap<String, Method>>();
		try {
			for(int i = 0; i < methodNames.length; i++){
				// A class named by more than one entry reuses the map built for its first entry.
				HashMap<String, Method> methods = clsmethods.get(classNames[i]);
				if(methods == null){
					methods = new HashMap<String, Method>();
					// Classes are loaded through FPMethodReflect's own loader. getDeclaredMethods
					// lists only methods declared on the class itself, so a native method
					// inherited from a superclass is not found under a subclass's name.
					Method[] classMethods = FPMethodReflect.class.getClassLoader().loadClass(classNames[i]).getDeclaredMethods();
					for(int j = 0; j < classMethods.length; j++){
						Method classMethod = classMethods[j];
						// Only methods with the native modifier are kept, so asking for a method
						// that exists but is not native gives a null entry, not a descriptor.
						if((classMethod.getModifiers() & Modifier.NATIVE)!=0){
							// Methods are keyed by name alone. When a class declares several
							// native overloads with one name, only one is kept, and which one
							// depends on the order getDeclaredMethods returns them in, which is
							// not specified.
							methods.put(classMethod.getName(), classMethod);
						}
					}
					clsmethods.put(classNames[i], methods);
				}
				Method method = methods.get(methodNames[i]);
				// A name with no native method leaves its slot null, since a new String array
				// starts out filled with nulls.
				if(method!=null){
					result[i] = getJNISignatureMethod(method);
				}
			}
		} catch (ClassNotFoundException e) {
			// A class that cannot be found discards the whole result, including descriptors
			// already computed, after logging the error. Callers must therefore handle a null
			// array as well as null entries.
			com.valmelix.logger.Logger.e("FPMethodReflect", "can't find class", e);
			return null;
		}
		return result;
	}
	
	/**
	 * @return false.
	 */
	public static boolean keepJavaNativesLazyLinking(){
		// Always returns false; nothing is looked up or computed.
		return false;
	}
	
	// Holds the two substitutes found for one original method: method, taken from post, and
	// nonVirtualMethod, taken from nvpost. Either may be null. Both fields are final, so a cached
	// pair can be handed to any caller without copying.
	private static final class MethodInfo {
		/**
		 * The one shared instance that stands for "searched, nothing found". getSubInfo caches and
		 * returns it for every miss, and callers detect it by its null method field.
		 */
		public static final MethodInfo EMPTY = new MethodInfo(null, null);
		public final Method method;
		public final Method nonVirtualMethod;
		/**
		 * Stores both arguments as given, with null meaning no substitute of that kind.
		 */
		public MethodInfo(Method meth, Method nonVirtual){
			this.method = meth;
			this.nonVirtualMethod = nonVirtual;
		}
	}
}
