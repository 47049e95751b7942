// Stand-in for the data of the app's REST API: the store of ApiServer, read from seed.json (snake_case keys).
package standin;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Seed {

    public Settings settings;
    public List<User> users = new ArrayList<>();
    public List<Domain> domains = new ArrayList<>();
    public List<Contact> contacts = new ArrayList<>();
    public List<Invitation> invitations = new ArrayList<>();

    public static class Settings {
        public String policyUrl;
        /** seconds a mailed code stays valid */
        public int codeValidityPeriod;
        /** lowest app version served; null = no check */
        public String minAppVersion;
        /** meta.update sent with OutdatedVersionException: title, message, ok, cancel, url */
        public JsonObject update;
        public int shouldPostAnalytics;
        public JsonArray staticFieldsConfig;
        public JsonArray profileFields;
    }

    public static class User {
        public int id;
        public String email;
        public String password;
        public boolean blocked;
        public int isVisitor;
        public List<String> domains = new ArrayList<>();
        public Profile profile = new Profile();
        public Credentials chatCredentials = new Credentials();
        /** profile field values sent on registration */
        public JsonArray fields;
        public String pushToken;
        public int pushTokenId;
        /** milliseconds, compared with the contacts' last_updated */
        public long updatedAt;
        /** the domain the user's app last synced (Features/Get), for the calls that name none */
        public transient String activeDomain;
    }

    public static class Profile {
        public String fname;
        public String lname;
        public String phone;
        public String about;
        public String image;
        public String gender;
        public String dob;
    }

    public static class Credentials {
        public String jid;
        public String pwd;
    }

    public static class Domain {
        public String id;
        public String name;
        public String imageUrlSm;
        public int isChatBased;
        /** email domains whose owners may register into this domain */
        public List<String> emailDomains = new ArrayList<>();
        /** Features/Get data[]: {feature{...}, customization{name}} */
        public JsonArray features = new JsonArray();
        /** Features/Get categories[] (home categories) */
        public JsonArray categories = new JsonArray();
        public JsonObject attendanceSettings;
    }

    /** a member of domains who has no account (a colleague reached over chat) */
    public static class Contact {
        public String userId;
        public String jid;
        public List<String> domains = new ArrayList<>();
        public String fname;
        public String lname;
        public String email;
        public String phone;
        public String about;
        public String image;
        public long updatedAt;
        public String deletedAt;
    }

    public static class Invitation {
        public String invitationId;
        public String invitationCode;
        public String email;
        public String firstName;
        public String lastName;
        public String domainId;
        public String policyVersion;
        public boolean accepted;
    }
}
