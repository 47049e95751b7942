/*
 * Models a chat user built from server JSON in two shapes. The one-argument constructor reads a
 * nested "chat_user" object and a "static_fields" array of name/value pairs, and takes its domain
 * from the currently active domain. The corporate constructor reads flat keys, including its own
 * domain_id. Both derive the display nickname from fname and lname through makeNickname, and
 * compareTo sorts by that nickname. equals identifies a user by useridhaf, or failing that by uid,
 * within the same domain, and hashCode uses only domainId so it stays consistent with equals.
 */
package mobi.ixtevan.raylibrary.object.chat;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.utils.S;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a chat user, parsed either from a domain user object or from a corporate user object.
 */
public class User implements Serializable, Comparable<User>{

  /**
   * Fixed so that serialized User instances stay readable while the class shape is unchanged.
   */
  private static final long serialVersionUID = 5491491645915372175L;
  private String userid;
  private String nickname;
  private String region;
  private String regionname;
  private String company;
  private String company_id;
  private String gender;
  /**
   * These four flags are never set by any constructor; they change only through their setters and
   * otherwise stay false.
   */
  private boolean isCheckedIn;
  private boolean subscription_expired;
  private boolean waiting_forpin;
  private boolean toberenewd;
  private String phone;
  private String email;
  private String about;
  private String birthdate;
  private String useridhaf;
  private String password;
  private String avatarurl;
  private String fname;
  private String lname;
  private String uid;
  private boolean registered;
  private boolean isDeleted;
  private boolean isOwner;
  private String domainId;
  private String authenticationcode;
  private String accountstatus;
  private String dateOfBirth;

  private final static String PARAM_USERID = "jid";
  private final static String PARAM_USERID_HAF = "useridhaf";
  private final static String PARAM_PASSWORD = "user_pw";
  private final static String PARAM_NICKNAME = "username";
  private final static String PARAM_NAME = "name";
  private final static String PARAM_REGION = "region";
  private final static String PARAM_REGION_NAME = "regionname";
  private final static String PARAM_COMPANY = "company";
  private final static String PARAM_COMPANY_ID = "company_id";
  private final static String PARAM_BIRTHDATE = "birthdate";
  private final static String PARAM_GENDER = "gender";
  private final static String PARAM_ABOUT = "about";
  private final static String PARAM_EMAIL = "email";
  private final static String PARAM_AVATAR_URL = "image";
  private final static String PARAM_AVATAR_THUMB_URL = "thumbnail_url";
  private final static String PARAM_REGISTERED = "registered";
  private final static String PARAM_UID = "user_id";
  private final static String PARAM_DOMAIN_ID = "domain_id";
  private final static String PARAM_PHONE = "phone";
  private final static String PARAM_AGE = "age";
  private final static String PARAM_FNAME = "fname";
  private final static String PARAM_AUTHENTICATION_CODE = "authentication_code";
  private final static String PARAM_LNAME = "lname";
  private final static String PARAM_ACCOUNT_STATUS = "account_status";
  private final static String PARAM_SUBSCRIPTION_EXPIRED = "subscription_expired";
  private final static String PARAM_WAITING_FORPIN = "waiting_forpin";
  private final static String PARAM_TOBERENEWED = "toberenewed";
  /**
   * Separate from nickname: no constructor fills it, so it holds a value only after setName.
   */
  String name;
  
  public User(JSONObject obj) throws JSONException {
    // Only the presence of the key counts, so even a JSON null "deleted_at" marks the user
    // deleted.
    if(obj.has("deleted_at")){
      isDeleted = true;
    }
    // optJSONObject yields null when "chat_user" is JSON null or not an object, which skips the
    // nested reads; inside, a missing "user_id" still throws JSONException.
    if(obj.has("chat_user") && obj.optJSONObject("chat_user")!= null){
      JSONObject chat_user = obj.optJSONObject("chat_user");
      uid = chat_user.getString("user_id");
      if(chat_user.has(PARAM_USERID)){
        userid = chat_user.getString(PARAM_USERID);
      }
    }
    // Each entry needs both "name" and "value" or a JSONException is thrown; unknown names are
    // ignored, a repeated name keeps its last value, and "dob" fills dateOfBirth rather than
    // birthdate.
    JSONArray staticFields = obj.optJSONArray("static_fields");
    if(staticFields!=null){
      for(int i = 0; i < staticFields.length(); i++){
        switch(staticFields.getJSONObject(i).getString("name")){
        case "fname":
          fname = staticFields.getJSONObject(i).getString("value");
          break;
        case "lname":
          lname = staticFields.getJSONObject(i).getString("value");
          break;
        case "email":
          email = staticFields.getJSONObject(i).getString("value");
          break;
        case "phone":
          phone = staticFields.getJSONObject(i).getString("value");
          break;
        case "about":
          about = staticFields.getJSONObject(i).getString("value");
          break;
        case "dob":
          dateOfBirth = staticFields.getJSONObject(i).getString("value");
          break;
        case "gender":
          gender = staticFields.getJSONObject(i).getString("value");
          break;
        }
      }
    }
    
    useridhaf = obj.optString(PARAM_USERID_HAF);
    password = obj.optString(PARAM_PASSWORD);
    // optString gives "" for a missing key, so registered is true only for the exact text "1".
    registered = obj.optString(PARAM_REGISTERED).equals("1");
    region = obj.optString(PARAM_REGION);
    regionname = obj.optString(PARAM_REGION_NAME);
    // birthdate is set only when an "age" key exists; otherwise it stays null.
    if(obj.has(PARAM_AGE))
      birthdate = obj.optString(PARAM_AGE);
    avatarurl = obj.optString(PARAM_AVATAR_URL);
    // The domain is not read from the JSON but from whatever domain is active at parse time, and
    // equals compares it.
    domainId = DomainManager.getActiveDomainId();
    // Must run after the static fields loop, because the nickname is built from the fname and
    // lname it fills.
    makeNickname();
  }
  /**
   * With lname null the nickname is just fname; otherwise both are joined by one space, e.g. "Ana"
   * and "Lee" give "Ana Lee".
   */
  private void makeNickname() {
    if(lname==null){
      this.nickname = fname ;
    }else{
      
    this.nickname = fname + " " + lname;
    }
  }
  @Override
  public int compareTo(User another) {
    // Null nicknames sort first and tie with each other; other names compare after toUpperCase, so
    // "bob" and "Bob" return 0 and "alice" sorts before "Bob".
    if(nickname==null)
    return another.nickname==null ? 0 : -1;
    if(another.nickname==null)
    return 1;
    return nickname.toUpperCase().compareTo(another.nickname.toUpperCase());
  }
  @Override
  public boolean equals(Object o) {
    if (o instanceof User){
      User rhs = (User) o;
      // useridhaf decides only when it is non-empty on both sides; otherwise uid is tried under
      // the same rule, and if neither pair qualifies the users are unequal.
      if (useridhaf!=null && rhs.useridhaf != null && useridhaf.length()>0 && rhs.useridhaf.length()>0)
        return useridhaf.equals(rhs.useridhaf) && domainId.equals(rhs.domainId);
      else if (uid!=null && rhs.uid != null && uid.length()>0 && rhs.uid.length()>0)
        return uid.equals(rhs.uid) && domainId.equals(rhs.domainId);
    }
    return false;
  }
  @Override
  public int hashCode() {
    // Equal users always share domainId, so hashing on it alone keeps equals and hashCode
    // consistent, though every user of one domain gets the same hash.
    return domainId == null ? 0 : domainId.hashCode();
  }
  
  /**
   * this is constructor for corporate 
   * @param obj
   * @throws JSONException 
   */
  public User(JSONObject obj, boolean isCorporate) throws JSONException{
    
    // "jid" is required here: getString throws JSONException when it is absent.
    userid = obj.getString(PARAM_USERID);
    useridhaf = obj.optString(PARAM_USERID_HAF);
    password = obj.optString(PARAM_PASSWORD);
    registered = obj.optString(PARAM_REGISTERED).equals("1");
    // This nickname from "name" is replaced below whenever an fname or lname key is present.
    nickname = obj.optString(PARAM_NAME);
    phone = obj.optString(PARAM_PHONE);
    gender = obj.optString(PARAM_GENDER);
    email = obj.optString(PARAM_EMAIL);
    about = obj.optString(PARAM_ABOUT);
    region = obj.optString(PARAM_REGION);
    regionname = obj.optString(PARAM_REGION_NAME);
    birthdate =  obj.optString(PARAM_BIRTHDATE);
    // When both keys exist, "age" overrides the "birthdate" value read just above.
    if(obj.has(PARAM_AGE))
      birthdate =  obj.optString(PARAM_AGE);
    avatarurl = obj.optString(PARAM_AVATAR_URL);
    uid = obj.optString(PARAM_UID);
    // Unlike the other constructor, the domain comes from the JSON and is "" when the key is
    // missing.
    domainId = obj.optString(PARAM_DOMAIN_ID);
    fname = obj.optString(PARAM_FNAME);
    lname = obj.optString(PARAM_LNAME);
    // optString never returns null, so lname is at least "" and makeNickname always takes the
    // joined branch here.
    if(obj.has(PARAM_FNAME) || obj.has(PARAM_LNAME))
      makeNickname();    
    // gender, email and about are read again with the same keys as above, so they keep the same
    // values; only dateOfBirth is new.
    dateOfBirth = obj.optString("dob");
    gender = obj.optString("gender");
    email = obj.optString("email");
    about = obj.optString("about");
    isOwner=false;
   }

  /**
   * Constructs a new User from the given values
   * 
   * @param nickname
   * @param region
   * @param regionname
   * @param gender
   * @param birthdate
   * @param avatarurl
   * @param domainId
   * @param fname
   * @param lname
   * @param email
   */


  public User(String nickname, String region, String regionname, String gender, String birthdate, String avatarurl, String domainId, String fname, String lname, String email) {
    super();
    // Only the given values are stored; userid, uid and useridhaf stay null, so equals returns
    // false for such a user against any other.
    this.nickname = nickname;
    this.region = region;
    this.gender = gender;
    this.email = email;
    this.about = about;
    this.birthdate = birthdate;
    this.regionname = regionname;
    this.avatarurl = avatarurl;
    this.domainId = domainId;
    this.fname = fname;
    this.lname = lname;
  }

  /**
   * base constructor
   */
  public User() {
    
  }
  public String getUserid() {
    return userid;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }


  public String getUseridhaf() {
    return useridhaf;
  }

  public void setUseridhaf(String useridhaf) {
    this.useridhaf = useridhaf;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public boolean isRegistered() {
    return registered;
  }

  public void setRegistered(boolean registered) {
    this.registered = registered;
  }
  
  public String getNickname(boolean showMessaageReminders,Context context) { 
    // the current user's own entry is shown as "reminders" when requested
    String mUserId = S.prefs.getUserID(context);
    // The reminders string is returned only when requested and this user's userid matches the user
    // ID stored in preferences; a null on either side falls through to the nickname.
    if (showMessaageReminders && userid!=null && mUserId!=null && userid.equals(mUserId))
      return context.getString(R.string.reminders);
    
    return nickname;
  }
  /**
   * @return the isDeleted
   */
  public boolean isDeleted() {
    return isDeleted;
  }
  /**
   * @param isDeleted the isDeleted to set
   */
  public void setDeleted(boolean isDeleted) {
    this.isDeleted = isDeleted;
  }
  public String getNickname() {
    return nickname;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }
  
  public String getGender() {
    return gender;
  }
  public String getEmail() {
    return email;
  }

  public String getAbout() {
    return about;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setAbout(String about) {
    this.about = about;
  }

  public String getRegion() {
    return region;
  }
  
  public void setRegion(String region) {
    this.region = region;
  }
  public String getBirthdate() {
    return birthdate;
  }

  public void setBirthdate(String birthdate) {
    this.birthdate = birthdate;
  }
  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getAvatarurl() {
    return avatarurl;
  }

  public void setAvatarurl(String avatarurl) {
    this.avatarurl = avatarurl;
  }

  public String getRegionname() {
    return regionname;
  }

  public void setRegionname(String regionname) {
    this.regionname = regionname;
  }
  
  public String getPhone() {
    return phone;
  }
  public void setPhone(String phone) {
    this.phone = phone;
  }
    public void setisOwner(boolean isOwner) {
      this.isOwner=isOwner;
    }
    public boolean getisOwner(){
      return isOwner;
    }
    
    /**
     * @return the company
     */
    public String getCompany() {
      return company;
    }
    /**
     * @param company the company to set
     */
    public void setCompany(String company) {
      this.company = company;
    }
    /**
     * @return the company_id
     */
    public String getCompanyID() {
      return company_id;
    }
    /**
     * @param company_id the company_id to set
     */
    public void setCompanyID(String company_id) {
      this.company_id = company_id;
    }

    public String getAuthenticationCode() {
      return authenticationcode;
    }
    public void setAuthenticationCode(String authenticationCode) {
      this.authenticationcode = authenticationCode;
    }

    public String getAcountStatus() {
        return accountstatus;
      }
      public void setAcountStatus(String _accountstatus) {
        this.accountstatus = _accountstatus;
      }
      
     public boolean getSubscriptionExpired() {
        return subscription_expired;
      }
      public void setSubscriptionExpired(boolean subscription_expired) {
        this.subscription_expired = subscription_expired;
      }
    public boolean getWaitingForPin() {
        return waiting_forpin;
      }
      public void setWaitingForPin(boolean waiting_forpin) {
        this.waiting_forpin = waiting_forpin;
      }
       public boolean getTobeRenewd() {
        return toberenewd;
      }
      public void setTobeRenewd(boolean toberenewd) {
        this.toberenewd = toberenewd;
      }
    public String getName() {
        return name;
    }
    public void setName(String mname) {
        this.name = mname;
    }
 
    /**
     * Each element goes through the domain-user constructor; the first JSONException ends the
     * loop, and the users parsed before it are still returned, so an empty array gives an empty
     * list.
     */
    public static ArrayList<User> parseItems(JSONArray jsonArray, Context context) {
      ArrayList<User> items = new ArrayList<User>();
      try {

        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject object = jsonArray.getJSONObject(i);
          User o = new User(object);
          items.add(o);
        }
      } catch (JSONException e) {
        Log.v("userlog", e.getMessage());
        e.printStackTrace();
      }

      return items;
    }   
    
    /**
     * Same as parseItems but through the corporate constructor, where each element must carry
     * "jid"; on the first failure the users parsed so far are returned.
     */
    public static ArrayList<User> parseItemsCorporate(JSONArray jsonArray) {
      ArrayList<User> items = new ArrayList<User>();
      try {
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject object = jsonArray.getJSONObject(i);
          User o = new User(object, true);
          items.add(o);
        }
      } catch (JSONException e) {
        Log.v("userlog", e.getMessage());
        e.printStackTrace();
      }

      return items;
    }

    public String getDomainId() {
      return domainId;
    }

    public void setDomainId(String domainId) {
      this.domainId = domainId;
    }
    public String getFname() {
      return fname;
    }

    public String getLname() {
      return lname;
    }
    public void setIsCheckedIn(boolean isCheckedIn) {
      this.isCheckedIn=isCheckedIn;
      
    }
    public boolean isCheckedIn() {
      return isCheckedIn;
    }
    public String getDateOfBirth() {
      
      return dateOfBirth;
    }
    
  }
