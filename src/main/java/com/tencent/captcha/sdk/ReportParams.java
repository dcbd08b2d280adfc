/*
 * Builds report fields for a batch of samples and turns them into a URL query string. buildParams
 * yields an ordered name/value list, and QueryEncoder.encodeParams joins any such list as
 * name=value pairs separated by '&', percent-encoding each side in the given charset and then
 * lowercasing the hex digits of every escape.
 */
package com.tencent.captcha.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReportParams {

    public static class ReportParam {
        public final String name;
        public final String value;
        public ReportParam(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class QueryEncoder {
        /**
         * An unsupported encoding name is rethrown unchecked. Example with UTF-8: name "path" and
         * value "a b/c" give "path=a+b%2Fc", which becomes "path=a+b%2fc".
         */
        public static String encodeParams(List<ReportParam> params, String encoding) {
            StringBuilder raw = new StringBuilder();
            for (ReportParam param : params) {
                if (raw.length() > 0) {
                    raw.append("&");
                }
                try {
                    raw.append(URLEncoder.encode(param.name, encoding));
                    raw.append("=");
                    raw.append(URLEncoder.encode(param.value, encoding));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
            // 百分号编码转为小写
            String lowercaseEncoded = raw.toString();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < lowercaseEncoded.length(); i++) {
                char c = lowercaseEncoded.charAt(i);
                if (c == '%') {
                    builder.append('%');
                    // URLEncoder always writes two hex digits after '%', so the next two chars are
                    // the escape and i += 2 skips them; a literal '%' in the input is itself
                    // encoded as %25.
                    builder.append(Character.toLowerCase(lowercaseEncoded.charAt(i + 1)));
                    builder.append(Character.toLowerCase(lowercaseEncoded.charAt(i + 2)));
                    i += 2;
                } else {
                    builder.append(c);
                }
            }
            return builder.toString();
        }
    }

    public static ArrayList<ReportParam> buildParams(List<String> sampleData, String groupId, String streamId,
                                                                            long dt) {
        // Order is fixed: groupId, streamId, dt, body, cnt. An empty sample list gives body "" and
        // cnt "0".
        ArrayList<ReportParam> params = new ArrayList<>();
        ReportParam groupIdParam = new ReportParam("groupId", groupId);
        params.add(groupIdParam);
        ReportParam streamIdParam = new ReportParam("streamId", streamId);
        params.add(streamIdParam);
        ReportParam dtParam = new ReportParam("dt", String.valueOf(dt));
        params.add(dtParam);
        ReportParam bodyParam = new ReportParam("body", String.join("\n", sampleData));
        params.add(bodyParam);
        ReportParam cntParam = new ReportParam("cnt", String.valueOf(sampleData.size()));
        params.add(cntParam);

        return params;
    }

}
