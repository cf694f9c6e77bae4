/*
 * Static factories wrap a string in java.nio.file exceptions; the no-argument methods are empty.
 */
package io.grpc;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;

public final class TimeUtils$$ExternalSyntheticApiModelOutline0 {
    public static void m() {
    }

    public static void m$1() {
    }

    /**
     * The string is taken as the exception's file path argument, not as reason text.
     */
    public static FileSystemException m(String str) {
        return new FileSystemException(str);
    }

    public static FileSystemLoopException m_2(String str) {
        return new FileSystemLoopException(str);
    }
}
