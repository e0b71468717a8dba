package microsoft.exchange.webservices.data.enumeration;

/**
 * Stand-in for the Exchange server version enum of the EWS client library (not served): the
 * versions that the server's ServerVersionInfo header can name.
 */
public enum ExchangeServerVersion {
    Exchange2007_SP1,
    Exchange2010,
    Exchange2010_SP1,
    Exchange2010_SP2,
    Exchange2013,
    Exchange2013_SP1,
    Exchange2016;

    /**
     * The version for a ServerVersionInfo header's major and minor numbers; unknown newer ones
     * count as the newest known.
     */
    public static ExchangeServerVersion fromServerInfo(int major, int minor) {
        if (major < 14) {
            return Exchange2007_SP1;
        }
        if (major == 14) {
            return minor >= 2 ? Exchange2010_SP2 : minor == 1 ? Exchange2010_SP1 : Exchange2010;
        }
        if (major == 15 && minor == 0) {
            return Exchange2013_SP1;
        }
        return Exchange2016;
    }
}
