package mobi.ixtevan.raylibrary.utils;

public class RayUrlServer
{
    //REST endpoint url
    public static String SERVER_URL_VERSIONLESS = "https://api.service.example/api/";

    /*
    * Gets server url with given version
    * */
    public static String getServerUrl(String version)
    {
        return local(SERVER_URL_VERSIONLESS) + "v" + version + "/";
    }

    /*
    * Gets the url on the server named by the system property "ray.server" (scheme, host and port), keeping the path;
    * the url itself when the property is not set
    * */
    public static String local(String url)
    {
        String server = System.getProperty("ray.server");
        return server == null ? url : server.replaceFirst("/$", "") + url.replaceFirst("^[a-z]+://[^/]*", "");
    }

    public static String getServerUrl()
    {
        return getServerUrl("1");
    }
}
