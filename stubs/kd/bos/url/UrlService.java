/*
 * Stand-in for the host platform: only the members that the plug-ins call.
 */
package kd.bos.url;

/** The base URL is the setting "domain.contextUrl" (a system property), by default this machine. */
public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }
}
