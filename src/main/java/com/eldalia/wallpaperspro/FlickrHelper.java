/*
 * Loads photo sets and photo pages from the Flickr REST API over blocking HTTP calls and turns the
 * JSON responses (and, once, an XML one) into category, image and ad items. It also keeps those
 * results and a remote configuration in static fields that the rest of the app reads. Each request
 * picks one random index into the parallel credential arrays and decrypts those entries with
 * Decode. It then has Utils build a signature string, hashes it with MD5 and asks Utils for the
 * request URL. getCategories should run first, because it fills the page size, flags, ad ids and
 * ALBUMIDINTER that the other fetchers and MoreAppList read. Page and image positions persist in a
 * private SharedPreferences file.
 */
package com.eldalia.wallpaperspro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.eldalia.util.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FlickrHelper {

    /**
     * Hold the still-encrypted credential set last picked by getLinkOfPage, the config branch of
     * getCategories, or getInterAd. Each call overwrites all three, and each value goes through
     * Decode before use.
     */
    public static String EN_KEY = "";
    public static String EN_SECRET = "";
    public static String EN_AUTHTOKEN = "";
    public static final String PUID = "";

    public static final String EN_PHOTOSETID = "";

    /**
     * Photo set that getLinkOfPage pages through. Unlike the credentials, it is passed to Utils as
     * is, without Decode.
     */
    public static String PHOTOSETID_SELECT = "";

    /**
     * AR_KEY, AR_SECRET and AR_AUTHTOKEN are parallel: index i of each forms one credential set.
     * Every random index is drawn from AR_SECRET.length alone, so all three arrays must keep the
     * same length. Each entry is Base64 AES ciphertext for Decode.
     */
    public static final String[] AR_KEY = new String[]
            {
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""

            };
    public static final String[] AR_SECRET = new String[]
            {
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""

            };

    public static final String[] AR_AUTHTOKEN = new String[]
            {
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""

            };

    /**
     * IV shared by AES_Encode and AES_Decode. Decoding only inverts encoding while both use these
     * same 16 bytes, the AES block size that IvParameterSpec must match for CBC.
     */
    public static byte[] ivBytes = new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00 };

    /**
     * Rebuilt and returned by every getCategories call, with any FEATURED item first.
     */
    public static ArrayList<CategoryItem> listCategory;

    /**
     * Page size for getLinkOfPage. It stays 30 until getCategories replaces it with config field
     * 5.
     */
    public static int PER_PAGE = 30;
    /**
     * Set from config field 6.
     */
    public static int COUNT_VIEW_CHANGE;
    public static int CATEGORY_POSITION = 0;
    /**
     * VERSIONAPP, PACK and MESSAGE come from config fields 11, 12 and 10. They are only assigned
     * when the config is not in "threelimit9" mode.
     */
    public static int VERSIONAPP=0;
    public static String PACK ="";
    public static String MESSAGE ="";
    /**
     * Set from config fields 13, 14 and 15 by exact string match, and only outside "threelimit9"
     * mode. Otherwise they keep these defaults.
     */
    public static boolean ADMOBFIRST = true;
    public static boolean CONSENT = false;
    public static boolean RUNINTERAD = false;

    /**
     * Decrypts one randomly chosen credential set and passes it to Utils for a signature string.
     * That string is MD5-hashed to hex and returned inside the URL Utils builds from key, token
     * and hash. With twelve entries, randInt gets the bounds 0 and 11. getCategories uses this URL
     * for the photo-set list.
     */
    public static String getLinkPhotoSets() {
        int number = Utils.randInt(0, AR_SECRET.length - 1);
        String secret = Decode(AR_SECRET[number]);
        String key = Decode(AR_KEY[number]);
        String token = Decode(AR_AUTHTOKEN[number]);
        String sig = Utils.getApiSigGETLIST(secret, key, token);
        String sigmd5 = MD5(sig);
        return Utils.getLinkPhotoSET(key, token, sigmd5);
    }

    /**
     * Fetches one page of PHOTOSETID_SELECT, PER_PAGE photos long, and maps each photo to an
     * ImageItem. It stores the chosen encrypted credentials in the EN_* fields first. A network or
     * JSON failure is logged, and the list built up to that point is returned; a stat other than
     * "ok" yields an empty list.
     */
    public static ArrayList<ImageItem> getLinkOfPage(int page) {
        int number = Utils.randInt(0, AR_SECRET.length - 1);
        EN_SECRET = AR_SECRET[number];
        EN_KEY = AR_KEY[number];
        EN_AUTHTOKEN = AR_AUTHTOKEN[number];
        String photo_set_id = PHOTOSETID_SELECT;
        int per_page = PER_PAGE;
        ArrayList<ImageItem> list = new ArrayList<>();
        String secret = Decode(EN_SECRET);
        String key = Decode(EN_KEY);
        String token = Decode(EN_AUTHTOKEN);
        String sig = Utils.getSigGetPhotoPerpage(secret, key, token,
                String.valueOf(page), String.valueOf(per_page), photo_set_id);
        String sigmd5 = MD5(sig);
        String url = Utils.getLinkPhotosPerPage(key, token, sigmd5,
                String.valueOf(page), String.valueOf(per_page), photo_set_id);
        JSONArray photo = null;
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            if (response.getEntity() != null) {
                String s = EntityUtils.toString(response.getEntity());
                // Drops the JSONP prefix and then removes every ")" in the body, including any
                // inside string values, so the remainder parses as a plain JSON object.
                s = s.replace("jsonFlickrApi(", "").replace(")", "");
                if (s != null) {
                    JSONObject jsonObj = new JSONObject(s);
                    String stat = jsonObj.getString("stat");
                    if (stat.equals("ok")) {
                        JSONObject photoset = jsonObj.getJSONObject("photoset");
                        photo = photoset.getJSONArray("photo");
                    }
                }
            }
            if (photo != null) {
                for (int i = 0; i < photo.length(); i++) {
                    JSONObject json_data = photo.getJSONObject(i);
                    String id = json_data.getString("id");
                    String url_o = json_data.getString("url_o");
                    String secret_p = json_data.getString("secret");
                    String farm = json_data.getString("farm");
                    String server = json_data.getString("server");
                    json_data.getString("title");

                    // Both links come from farm, server, id and secret. The main-grid link goes
                    // into the thumb field and the detail link into the detail field.
                    String url_large = getLinkThumbMain(farm, server, id, secret_p);
                    String url_mini = getLinkThumbDetail(farm, server, id, secret_p);

                    ImageItem item = new ImageItem();
                    item.setUrl(url_o);
                    item.setUrlThumb(url_large);
                    item.setUrlDetail(url_mini);
                    // Width and height arrive as strings. A non-numeric value throws
                    // NumberFormatException, which is not caught here and reaches the caller.
                    item.setWidth(Integer.parseInt(json_data.getString("width_o")));
                    item.setHeight(Integer.parseInt(json_data.getString("height_o")));
                    item.setTypeImage();
                    item.setName();
                    list.add(item);
                }
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * True only when config field 3 equals "isAds", in which case getAllLinksAds fills listBanner.
     */
    public static boolean isAds;
    /**
     * listBanner is filled by getAllLinksAds, listInter by getInterAd and arrayAdInterstitial by
     * getAdInterstitial. Any of them can be null before or after a load, so readers must check.
     */
    public static ArrayList<InterAdItem>listBanner,listInter,arrayAdInterstitial;
    /**
     * Config field 2. A value longer than 10 characters sets CHANGE.
     */
    public static String packageNew="";
    /**
     * Config field 16. getAdInterstitial calls length() on it, so it must be set by getCategories
     * first.
     */
    public static String ALBUMIDINTER;
    public static String ADMOB_APP_ID = "";
    public static boolean
            CHANGE = false,
            SHOW = true;
    /**
     * A category whose third title part equals this string is built but left out of the returned
     * list.
     */
    public static String HIDE_CATEGORY = "true_9";
    /**
     * Fetches the photo-set list and finds the one configuration set whose id matches. Its
     * description is applied to static fields here, in AdHelper and in Utils, and the ad lists may
     * be loaded. It then reads up to 100 photos of the category set, one CategoryItem per photo,
     * fills photo counts from the set list, and sorts. Network and JSON errors are swallowed
     * silently. Runtime errors from short config or titles propagate. All calls block, so this
     * must run off the Android main thread.
     */
    public static ArrayList<CategoryItem> getCategories (){

        String url_photoset = getLinkPhotoSets();
        listCategory = new ArrayList<>();
        ArrayList<CategoryItem> listNew = new ArrayList<>();
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(url_photoset);
            HttpResponse response = client.execute(request);
            if (response.getEntity() != null) {
                String s = EntityUtils.toString(response.getEntity());
                s = s.replace("jsonFlickrApi(", "");
                s = s.replace(")", "");
                if (s != null) {
                    JSONObject jsonObj = new JSONObject(s);
                    String stat = jsonObj.getString("stat");
                    if (stat.equals("ok")) {
                        JSONObject photosets = jsonObj.getJSONObject("photosets");
                        JSONArray photoCate = photosets.getJSONArray("photoset");
                        for (int i = 0; i < photoCate.length(); i++) {
                            JSONObject json_data = photoCate.getJSONObject(i);
                            String id = json_data.getString("id");
                            // Only the set matching the decrypted configuration id is processed.
                            // The break below ends the loop after it, so later sets are never
                            // examined here.
                            if ((id.equals(Decode("")))) {
                                JSONObject json_description = json_data.getJSONObject("description");
                                String description = json_description.getString("_content");
                                // The description is "@"-separated, and field 1 is itself
                                // "_"-separated into five ad unit ids. For example, a field 5 of
                                // "30" makes PER_PAGE 30. The "threelimit9" path reads fields 0 to
                                // 7, while the other path needs at least 17 fields. Fewer fields
                                // throw ArrayIndexOutOfBoundsException, which is not caught.
                                String[] config = description.split("@");
                                String[] adUnitIds = config[1].split("_");
                                AdHelper.B_MAIN = adUnitIds[0];
                                AdHelper.B_DETAIL = adUnitIds[1];
                                AdHelper.B_FAVORITE = adUnitIds[2];
                                AdHelper.A_INTE = adUnitIds[3];
                                AdHelper.REWARDED_VIDEO = adUnitIds[4];
                                packageNew = config[2];
                                isAds = false;
                                // Fields 5 to 7 must be integers. NumberFormatException is not
                                // among the caught exceptions and leaves the method.
                                PER_PAGE =Integer.parseInt(config[5]);
                                COUNT_VIEW_CHANGE =Integer.parseInt(config[6]);
                                Utils.MAX_DOWNLOAD = Integer.parseInt(config[7]);
                                if (packageNew.length() > 10) CHANGE = true;
                                // In "threelimit9" mode, SHOW is false and fields 3 to 16 are
                                // skipped. isAds stays false, and listBanner, ADMOB_APP_ID, the ad
                                // lists and the other flags keep their earlier values.
                                if (config[0].equals("threelimit9")) {
                                    SHOW = false;
                                }else {
                                    SHOW = true;
                                    isAds = config[3].equals("isAds");
                                    // Performs its own blocking request, using field 4 as a photo
                                    // id, before this method continues.
                                    if (isAds) getAllLinksAds(config[4]);
                                    else listBanner = null;
                                    // The literal placeholder "admob_app_id" means the existing
                                    // ADMOB_APP_ID is kept.
                                    if (!config[8].equals("admob_app_id")) ADMOB_APP_ID = config[8];
                                    String interAD = config[9];
                                    // An id of 10 characters or fewer skips the load, and
                                    // listInter keeps its previous value, initially null.
                                    if (interAD.length() > 10) getInterAd(interAD);
                                    MESSAGE = config[10];
                                    VERSIONAPP = Integer.parseInt(config[11]);
                                    PACK = config[12];
                                    ADMOBFIRST = config[13].equals("ADMOB");
                                    CONSENT = config[14].equals("CONSENT");
                                    RUNINTERAD = config[15].equals("runinter");

                                    ALBUMIDINTER= config[16];
                                }
                                // load the categories from the category photoset
                                int number = Utils.randInt(0, AR_SECRET.length - 1);
                                // Picks a fresh credential set for the category request,
                                // independent of the one used for the set list.
                                EN_SECRET = AR_SECRET[number];
                                EN_KEY = AR_KEY[number];
                                EN_AUTHTOKEN = AR_AUTHTOKEN[number];
                                String secret = Decode(EN_SECRET);
                                String key = Decode(EN_KEY);
                                String token = Decode(EN_AUTHTOKEN);
                                String photo_set_id = Decode("");
                                // wait at least 400 ms before the next request
                                long start = System.currentTimeMillis();
                                // Sleeps in 100 ms steps until at least 400 ms of wall-clock time
                                // have passed. An interrupted sleep is logged and the loop keeps
                                // waiting, so the full delay still elapses.
                                while (System.currentTimeMillis() - start < 400) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Asks for page 1 with 100 per page, so at most the first 100
                                // category photos become categories.
                                String sig = Utils.getSigGetPhotoPerpage(secret, key, token, "1", "100", photo_set_id);
                                String sigmd5 = MD5(sig);
                                String url = Utils.getLinkPhotosPerPage(key, token, sigmd5, "1", "100", photo_set_id);
                                JSONArray photo = null;
                                HttpResponse responseCate = new DefaultHttpClient().execute(new HttpGet(url));
                                if (responseCate.getEntity() != null) {
                                    String sCate = EntityUtils.toString(responseCate.getEntity());
                                    sCate = sCate.replace("jsonFlickrApi(", "");
                                    sCate = sCate.replace(")", "");
                                    if (sCate != null) {
                                        JSONObject jsonCate = new JSONObject(sCate);
                                        if (jsonCate.getString("stat").equals("ok")) {
                                            JSONObject photoset = jsonCate.getJSONObject("photoset");
                                            photo = photoset.getJSONArray("photo");
                                        }
                                    }
                                }
                                if (photo != null) {
                                    for (int j = 0; j < photo.length(); j++) {
                                        JSONObject photo_data = photo.getJSONObject(j);
                                        String photo_id = photo_data.getString("id");
                                        String secret_p = photo_data.getString("secret");
                                        String farm = photo_data.getString("farm");
                                        String server = photo_data.getString("server");
                                        // Each title is "@"-separated. Parts 0 and 1 go to the
                                        // CategoryItem constructor, and part 2 decides hiding. A
                                        // title with fewer than three parts throws
                                        // ArrayIndexOutOfBoundsException, which is not caught.
                                        String[] title = photo_data.getString("title").split("@");
                                        CategoryItem item = new CategoryItem(title[0], title[1],
                                                getLinkThumbCategory(farm, server, photo_id, secret_p), 0);
                                        if (!title[2].equals(HIDE_CATEGORY)) listNew.add(item);
                                        // The special flag comes from the fourth configured ad
                                        // unit id, not from the photo. Every category therefore
                                        // gets the same value, and "spec" marks all of them.
                                        if (adUnitIds[3] != null && adUnitIds[3].equals("spec")) {
                                            item.setCategorySpecial(true);
                                        } else {
                                            item.setCategorySpecial(false);
                                        }
                                    }
                                }
                                // Stops scanning the set list once the configuration set has been
                                // handled.
                                break;
                            }
                        }
                        // update count
                        for (int j = 0; j < photoCate.length(); j++) {
                            JSONObject cate_data = photoCate.getJSONObject(j);
                            String cate_id = cate_data.getString("id");
                            for (int k = 0; k< listNew.size();k++){
                                if (cate_id.equals(listNew.get(k).getId())){
                                    listNew.get(k).setTotalPhoto(cate_data.getInt("photos"));
                                }
                            }
                        }
                    }
                }
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        // Sorts by String.compareTo, which is case-sensitive: "Zoo" sorts before "animals" because
        // uppercase code points are lower.
        Collections.sort(listNew, new CategoryNameComparator());
        //sort featured position to first
        for (int i=0;i<listNew.size();i++){
            // Moves the first category named exactly "FEATURED" to the front. Since listCategory
            // was just recreated, get(0) is that item, and its count is forced to 20 when SHOW is
            // false.
            if (listNew.get(i).getName().equals("FEATURED")){
                listCategory.add(listNew.get(i));
                if (!SHOW) {listCategory.get(0).setTotalPhoto(20);}
                break;
            }
        }
        //add item
        for (int j=0; j<listNew.size();j++){
            // Appends every other category in sorted order. Any further "FEATURED" items are
            // dropped, and with none at all the result is simply the sorted list.
            if (!listNew.get(j).getName().equals("FEATURED")){
                listCategory.add(listNew.get(j));
            }
        }
        return listCategory;
    }
    /**
     * Orders categories by name for getCategories. A null name throws NullPointerException during
     * the sort.
     */
    public static class CategoryNameComparator implements Comparator<CategoryItem> {
        @Override
        public int compare(CategoryItem left, CategoryItem right) {
            return left.getName().compareTo(right.getName());
        }
    }



    /**
     * Returns a new list holding only those listInter entries whose package Utils reports as not
     * installed, in listInter's shuffled order. listInter itself is not modified, and a null
     * listInter gives an empty list.
     */
    public static ArrayList<InterAdItem> MoreAppList(Context c) {

        ArrayList<InterAdItem> listMore = new ArrayList<>();
        if (listInter != null) listMore.addAll(listInter);
        else return listMore;

        ArrayList<InterAdItem> notInstalled = new ArrayList<>();
        for (int i = 0; i < listMore.size(); i++) {
            if (!Utils.isPackageInstalled(listMore.get(i).getPackage(), c)) {
                notInstalled.add(listMore.get(i));
            }
        }
        listMore.clear();
        listMore.addAll(notInstalled);
        return listMore;
    }

    /**
     * Waits 300 ms, then requests one photo's info as XML and takes the text of its description
     * element. It decrypts that text with Decode and splits it on "@" into "link;package" entries
     * for listBanner. listBanner is reset before the request, so any failure leaves it empty
     * rather than holding old entries. An entry without ";" throws ArrayIndexOutOfBoundsException,
     * which is not caught.
     */
    private static void getAllLinksAds(String photo_id) {

        String description = null;
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        listBanner = new ArrayList<>();
        int number = Utils.randInt(0, AR_SECRET.length - 1);
        String secret = Decode(AR_SECRET[number]);
        String key = Decode(AR_KEY[number]);
        String token = Decode(AR_AUTHTOKEN[number]);
        String sig = Utils.getApiSigGETINFO(secret, key, token, photo_id);
        String sigmd5 = MD5(sig);
        String url = Utils.getLinkGetPhotoInfo(key, token, sigmd5, photo_id);
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            if (response.getEntity() != null) {
                String s = EntityUtils.toString(response.getEntity());
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // Rejecting DOCTYPE declarations keeps the parser from processing DTDs or
                    // entity definitions in the response. A parser without this feature throws,
                    // and parsing then continues with its defaults.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // parser does not support this feature
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(s));
                Document doc = db.parse(is);
                NodeList nodes = doc.getElementsByTagName("photo");
                // If the response holds several photo elements, the description of the last one is
                // the one kept.
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        NodeList listDes = element.getElementsByTagName("description");
                        Node descriptionNode = listDes.item(0);
                        description = descriptionNode.getTextContent();
                    }
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        if (description != null) {
            String decodedDescription = FlickrHelper.Decode(description);
            String[] list = decodedDescription.split("@");
            for (int i = 0; i < list.length; i++) {
                InterAdItem item = new InterAdItem();
                String[] links = list[i].split(";");
                item.setLink(links[0]);
                item.setPackage(links[1]);
                listBanner.add(item);
            }
        }
    }

    /**
     * Waits 300 ms, stores a random credential set in the EN_* fields, and fetches up to 100
     * photos of the given set. Each photo becomes an InterAdItem: url_o becomes the link, and
     * title parts 0 to 2 become the title, package and description. listInter is reset first, so a
     * failed request leaves an empty list.
     */
    private static void getInterAd(String photo_id) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int number = Utils.randInt(0, AR_SECRET.length - 1);
        EN_SECRET = AR_SECRET[number];
        EN_KEY = AR_KEY[number];
        EN_AUTHTOKEN = AR_AUTHTOKEN[number];
        listInter = new ArrayList<>();

        String secret = Decode(EN_SECRET);
        String key = Decode(EN_KEY);
        String token = Decode(EN_AUTHTOKEN);
        String sig = Utils.getSigGetPhotoPerpage(secret, key, token, "1", "100", photo_id);
        String sigmd5 = MD5(sig);
        String url = Utils.getLinkPhotosPerPage(key, token, sigmd5, "1", "100", photo_id);

        JSONArray photo = null;

        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            if (response.getEntity() != null) {

                String s = EntityUtils.toString(response.getEntity());
                s = s.replace("jsonFlickrApi(", "");
                s = s.replace(")", "");
                if (s != null) {
                    JSONObject jsonObj = new JSONObject(s);
                    String stat = jsonObj.getString("stat");
                    if (stat.equals("ok")) {
                        JSONObject photoset = jsonObj.getJSONObject("photoset");
                        photo = photoset.getJSONArray("photo");
                    }
                }
            }

            if (photo != null) {

                for (int i = 0; i < photo.length(); i++) {

                    JSONObject json_data = photo.getJSONObject(i);
                    String url_o = json_data.getString("url_o");
                    String title = json_data.getString("title");
                    String[] value = title.split("@");
                    InterAdItem item = new InterAdItem();
                    item.setLink(url_o);
                    item.setTitle(value[0]);
                    item.setPackage(value[1]);
                    item.setDescription(value[2]);
                    listInter.add(item);
                }
                // Shuffling only happens when photos arrived, so the order of listInter changes on
                // every successful load.
                Collections.shuffle(listInter);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads up to 100 ad photos from ALBUMIDINTER into arrayAdInterstitial, shuffled. Titles need
     * five "@" parts, the last two going to download and rate. An id of 10 characters or fewer, or
     * any network or JSON failure, leaves the field null rather than empty. A successful request
     * with stat other than "ok" leaves an empty list.
     */
    public static void getAdInterstitial() {
        if(ALBUMIDINTER.length()>10) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int number = Utils.randInt(0, AR_SECRET.length - 1);
            arrayAdInterstitial = new ArrayList<>();
            String secret = Decode(AR_SECRET[number]);
            String key = Decode(AR_KEY[number]);
            String token = Decode(AR_AUTHTOKEN[number]);
            String sig = Utils.getSigGetPhotoPerpage(secret, key, token, "1", "100", ALBUMIDINTER);
            String sigmd5 = MD5(sig);
            String url = Utils.getLinkPhotosPerPage(key, token, sigmd5, "1", "100", ALBUMIDINTER);

            JSONArray photo = null;
            try {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet(url);
                HttpResponse response = client.execute(request);
                if (response.getEntity() != null) {
                    String s = EntityUtils.toString(response.getEntity());
                    s = s.replace("jsonFlickrApi(", "");
                    s = s.replace(")", "");
                    if (s != null) {
                        JSONObject jsonObj = new JSONObject(s);
                        String stat = jsonObj.getString("stat");
                        if (stat.equals("ok")) {
                            JSONObject photoset = jsonObj.getJSONObject("photoset");
                            photo = photoset.getJSONArray("photo");
                        }
                    }
                }
                if (photo != null) {
                    for (int i = 0; i < photo.length(); i++) {
                        JSONObject json_data = photo.getJSONObject(i);
                        String url_o = json_data.getString("url_o");
                        String title = json_data.getString("title");
                        String[] value = title.split("@");
                        InterAdItem item = new InterAdItem();
                        item.setLink(url_o);
                        item.setTitle(value[0]);
                        item.setPackage(value[1]);
                        item.setDescription(value[2]);
                        item.setDownloadAd(value[3]);
                        item.setRateAd(value[4]);
                        arrayAdInterstitial.add(item);
                    }
                    Collections.shuffle(arrayAdInterstitial);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                arrayAdInterstitial = null;
            } catch (IOException e) {
                e.printStackTrace();
                arrayAdInterstitial = null;

            } catch (JSONException e) {
                e.printStackTrace();
                arrayAdInterstitial = null;
            }
        }
        else{
            arrayAdInterstitial = null;
        }
    }

    /**
     * Each of the three helpers below passes farm, server, id and secret straight to the Utils
     * method of the same name.
     */
    private static String getLinkThumbCategory(String farm, String server, String photo_id, String secret) {
        return Utils.getLinkThumbCategory(farm, server, photo_id, secret);
    }

    private static String getLinkThumbMain(String farm, String server, String photo_id, String secret) {
        return Utils.getLinkThumbMain(farm, server, photo_id, secret);
    }

    private static String getLinkThumbDetail(String farm, String server, String photo_id, String secret) {
        return Utils.getLinkThumbDetail(farm, server, photo_id, secret);
    }

    /**
     * Hex-encodes the MD5 digest of the string's bytes in the platform default charset, two
     * lowercase digits per byte, giving 32 characters. If MD5 is unavailable, the error is logged
     * and an empty string is returned.
     */
    public static final String MD5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The mask undoes sign extension: byte -16 widens to 0xFFFFFFF0, and masking
                // leaves 240, giving "f0". A byte of 10 gives "a", which the padding loop turns
                // into "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Base64-decodes sData and decrypts it with AES in CBC mode with PKCS5 padding from the "BC"
     * provider, using ivBytes and reading the result as UTF-8. KEY's UTF-8 bytes must be 16, 24 or
     * 32 long, or init throws InvalidKeyException. A wrong key or damaged data usually shows up as
     * BadPaddingException. Malformed Base64 makes Android's decoder throw
     * IllegalArgumentException.
     */
    public static String AES_Decode(String sData, String KEY) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
        byte[] encrypted1 = Base64.decode(sData, Base64.DEFAULT);
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        SecretKeySpec newKey = new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
        Cipher cipher;
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
        String plainText = new String(cipher.doFinal(encrypted1, 0, encrypted1.length), "UTF-8");
        return plainText;
    }

/**
 * Inverse of AES_Decode with the same key rules and IV. NO_WRAP yields a single-line Base64
 * string, which the DEFAULT decoding in AES_Decode accepts.
 */
@SuppressLint("TrulyRandom")
public static String AES_Encode(String text, String KEY) throws UnsupportedEncodingException,
		NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
		InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {

    byte[] byteDataToEncrypt = text.getBytes("UTF-8");
    IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
    SecretKeySpec newKey = new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
    Cipher cipher;
    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
    cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
    byte[] encrypted = cipher.doFinal(byteDataToEncrypt);
    return Base64.encodeToString(encrypted, Base64.NO_WRAP);
}

    /**
     * Decrypts with Utils.KEY. Every checked crypto exception is logged and turned into a null
     * return, so callers receive null for undecodable input. Runtime exceptions such as bad Base64
     * still propagate.
     */
    public static String Decode(String s) {
        try {
            return AES_Decode(s, Utils.KEY);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Encrypts with Utils.KEY. Checked exceptions are logged and return null, mirroring Decode.
     */
    public static String Encode(String s) {
        try {
            return AES_Encode(s, Utils.KEY);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Saves the position under "image" in the private "info_flickr" preferences. commit() writes
     * synchronously, and its success result is ignored.
     */
    public static void setCurrentImage(Context c, int position) {
        SharedPreferences sp = c.getSharedPreferences("info_flickr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("image", position);
        editor.commit();
    }

    /**
     * Saves the page under "page" in the same file that getCurrentPage reads.
     */
    public static void setCurrentPage(Context c, int page) {
        SharedPreferences sp = c.getSharedPreferences("info_flickr", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("page", page);
        editor.commit();
    }

    /**
     * Returns 1 when no page has been saved yet.
     */
    public static int getCurrentPage(Context c) {
        SharedPreferences sp = c.getSharedPreferences("info_flickr", Context.MODE_PRIVATE);
        return sp.getInt("page", 1);
    }

    /**
     * Returns 0 when no image position has been saved yet.
     */
    public static int getCurrentImage(Context c) {
        SharedPreferences sp = c.getSharedPreferences("info_flickr", Context.MODE_PRIVATE);
        return sp.getInt("image", 0);
    }



}
