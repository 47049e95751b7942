/*
 * Holds app-wide constants: brand names, server and chat endpoints, a few JSON keys and build
 * switches.
 */
package mobi.ixtevan.raylibrary.constant;

public interface AppConstants {

    /**
     * As a compile-time false constant, it lets javac drop code guarded by an if on it.
     */
    boolean TESTING_VERSION = false;

    String RAY_APP_NAME = "RAY";

    String RAY_CORPORATE = "RAY FOR WORKPLACES";
    String CCCL_APP_NAME = "CCCL";
    String BDD_APP_NAME = "BDD";

    String SMS_CARE_APP_NAME = "SMS CARE";

    String BUSTAN_VILLAGE_APP_NAME="Al-Bustan Village";


    String BEITMISK_APP_NAME="BEITMISK";

    String SDL_APP_NAME = "SDL";

    String AUB_APP_NAME = "AUB";

    String RAY_SPACE_APP_NAME = "RAY FOR SPACES";

    String ZINC_APP_NAME = "ZINC";

    String PUBSUB_URL = "pubsub.appservice.example";



    /**
     * The two base URLs both end in "/" and differ only in the api or web segment.
     */
    String SERVER_URL = "https://api.appservice.example/api/v1/";

    String SERVER_URL_WEB = "https://api.appservice.example/web/v1/";

    String XMPP_URL = "chat.appservice.example";

    int XMPP_PORT = 82;


    String VERSION = "v1";


    String BOT_JID = "bot@appservice.example";



    String INVITATION_KEY = "invitation";
    String NEWS_KEY = "news";


    String CATEGORIES = "categories";


    boolean CRASH_REPORTING = true;
    /**
     * 30 * 1000 is folded at compile time to 30000.
     */
    int XMPP_CONNECTION_TIMEOUT = 30 * 1000;
    String EMAIL_KEY = "email";



}
