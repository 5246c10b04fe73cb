/*
 * Holds per-client settings: the API key, fixed at construction, plus a settable host, colour and
 * icon resources and an enabled flag that starts true. ApiClient matches clients on key and host,
 * and tasks read both to build URLs and headers.
 */
package tech.belnetro.scs_sdk.network;

import tech.belnetro.scs_sdk.R;

public class ApiConfig {

    /**
     * 100 * 2^20 = 104,857,600 bytes, i.e. 100 MiB.
     */
    public static final long MAX_FILE_SIZE = (long) (100 * Math.pow(2, 20));
    private boolean enabled = true;
    private String rootFolder = "syncs";
    private String host = "cloud.example";

    private String apiKey;
    private String secret;


    private int iconRes = R.drawable.ic_logo_abrino_flat;
    private int colorRes = R.color.colorAbrino;


    private ApiConfig() {

    }

    public ApiConfig(final String apiKey) {
        setApiKey(apiKey);
    }

    public boolean isEnabled() {
        return enabled;
    }

    private void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setColor(int colorRes) {
        this.colorRes = colorRes;
    }

    public String getApiKey() {

        return apiKey;
    }

    public String getHost() {

        return host;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setIcon(int icon) {
        this.iconRes = icon;
    }
}
