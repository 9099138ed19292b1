package host;

/** One host for all tests of a run: started on first use, as the start command starts it. */
final class HostRule {

    private static Host host;

    static synchronized Host host() throws Exception {
        if (host == null) {
            host = new Host();
        }
        return host;
    }

    /** Runs script lines and returns what the last one printed. */
    static String run(String... lines) throws Exception {
        String out = null;
        for (String line : lines) {
            out = host().run(line);
        }
        return out;
    }

    private HostRule() {
    }
}
