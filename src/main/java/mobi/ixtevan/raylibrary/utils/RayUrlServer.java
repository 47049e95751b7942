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
        return SERVER_URL_VERSIONLESS + "v" + version + "/";
    }

    public static String getServerUrl()
    {
        return getServerUrl("1");
    }
}
