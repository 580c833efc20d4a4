/*
 * Captures the file, method and line of one stack frame, chosen by how many frames to skip from
 * the top.
 */
package com.zoho.ipc.common.logger.model;

public final class CallerInfo
{
    private final String fileName;
    private final String methodName;
    private final int lineNumber;
    
    private static final StackWalker WALKER =
            StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private CallerInfo(String fileName, String methodName, int lineNumber)
    {
        this.fileName = fileName;
        this.methodName = methodName;
        this.lineNumber = lineNumber;
    }
    
    public static CallerInfo extract(int internalLoggerStackCount)
    {
        // Frame 0 is extract itself. If user code calls info, info calls a helper, and the helper
        // calls extract, then a count of 3 reaches the user frame. A negative count makes
        // Stream.skip throw, and a stack shorter than the count yields "Unknown" with -1.
        return WALKER.walk(stream -> stream
                .skip(internalLoggerStackCount)
                .findFirst()
                .map(frame -> new CallerInfo(
                        frame.getFileName(),
                        frame.getMethodName(),
                        frame.getLineNumber()
                ))
                .orElse(new CallerInfo("Unknown", "Unknown", -1)));
    }

    /**
     * Returns the frame's source file name, such as Foo.java, which may be null when the frame
     * lacks that information.
     */
    public String getClassName()
    {
        return fileName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public int getLineNumber()
    {
        // Negative when the frame has no line information.
        return lineNumber;
    }
    
    @Override
    public String toString()
    {
        return fileName + "::" + methodName + "() [line " + lineNumber + "]";
    }
}
