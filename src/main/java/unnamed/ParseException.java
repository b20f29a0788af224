package unnamed;

public final class ParseException extends Exception {
    public Throwable cause;

    public ParseException(String msg, MarkupReader reader, Throwable th) {
        super((msg == null ? "" : msg + " ")
                + (reader == null ? "" : "(position:" + reader.position() + ") ")
                + (th == null ? "" : "caused by: " + th));
        this.cause = th;
    }

    public final void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
        } else {
            synchronized (System.err) {
                System.err.println(getMessage() + "; nested exception is:");
                cause.printStackTrace();
            }
        }
    }
}
