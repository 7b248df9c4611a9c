/*
 * Keeps the parameters in insertion order, with formId always first, and appends them to the base
 * URL's index.html with each name and value UTF-8 form-encoded.
 */
package kd.tdc.cadm.bussiness.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the URL that opens a form of the platform: the base URL, the form id and the parameters,
 * encoded, e.g. http://host/ierp/index.html?formId=cadm_examinecooperate&formPkId=1001.
 */
public class UrlBuilder {

    private final String baseUrl;

    private final Map<String, String> parameters = new LinkedHashMap<>();

    public UrlBuilder(String baseUrl, String formId) {
        this.baseUrl = baseUrl;
        // Putting formId first fixes its place, since a later setParameter("formId", ...) only
        // replaces the value in the LinkedHashMap.
        parameters.put("formId", formId);
    }

    public UrlBuilder setParameter(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    public String builder() {
        StringBuilder url = new StringBuilder(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/").append("index.html");
        char separator = '?';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // Form encoding turns a space into "+".
            url.append(separator).append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        return url.toString();
    }
}
