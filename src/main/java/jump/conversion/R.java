package jump.conversion;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131886154;

        private string() {}
    }
}
