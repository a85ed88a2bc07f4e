/*
 * Holds a UI theme: icon strings keyed by name, and ARGB colors for a day or night look. The
 * constructor reads the fixed base colors through a ColorResolver and then runs the inherited
 * loadDefaults, while fromJson copies each icon string out of a JSONObject with optString.
 * applyDayTheme and applyNightTheme set nightMode and recompute the mode-dependent colors, which
 * tintMenuIcons and the color getters read at the moment they are called, so a theme switch has to
 * come before tinting. Name lookups go through a HashMap built lazily from the icon fields and
 * cached until release, so later field changes appear only after release.
 */
package app.tags2;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

import app.json.JsonConfig;

import org.json.JSONObject;

import com.sunraylabs.tags_for_promo.R;

import app.core2.AppCharsets;
import app.core2.ColorResolver;

public class TagTheme extends JsonConfig {

    /**
     * These names must match the JSON keys exactly. fromJson uses them for most icons, but
     * reads F, TKT, IM, VK, OK, IN, TW, X, PI and MOST_POPULAR as inline literals.
     */
    protected final String alarmKey = "ALARM";
    protected final String timeKey = "TIME";
    protected final String calendarKey = "CALENDAR";
    protected final String repeatKey = "REPEAT";
    protected final String checkKey = "CHECK";
    protected final String crossKey = "CROSS";
    protected final String plusKey = "PLUS";
    protected final String minusKey = "MINUS";
    protected final String presentKey = "PRESENT";
    protected final String searchKey = "SEARCH";
    protected final String editKey = "EDIT";
    protected final String chevronUpKey = "CHEVRON_UP";
    protected final String chevronDownKey = "CHEVRON_DOWN";
    protected final String saveKey = "SAVE";
    protected final String settingsKey = "SETTINGS";
    protected final String copyKey = "COPY";
    protected final String copy2Key = "COPY_2";
    protected final String dotsKey = "DOTS";
    protected final String grabberKey = "GRABBER";
    protected final String repostKey = "REPOST";
    protected final String reposterKey = "REPOSTER";
    protected final String heartKey = "HEART";
    protected final String starKey = "STAR";

    /**
     * Category keys; getIconMap writes the same strings as inline literals for its entries, so
     * renaming a key here also means changing the matching literal there.
     */
    protected final String customKey = "CUSTOM";
    protected final String emoticonsKey = "EMOTICONS";
    protected final String peopleKey = "PEOPLE";
    protected final String familyKey = "FAMILY";
    protected final String feelingsKey = "FEELINGS";
    protected final String celebrityKey = "CELEBRITY";
    protected final String countriesKey = "COUNTRIES";
    protected final String fashionKey = "FASHION";
    protected final String holidayKey = "HOLIDAY";
    protected final String urbanKey = "URBAN";
    protected final String sportKey = "SPORT";
    protected final String artKey = "ART";
    protected final String travelKey = "TRAVEL";
    protected final String transportKey = "TRANSPORT";
    protected final String carsKey = "CARS";
    protected final String entertainmentKey = "ENTERTAINMENT";
    protected final String hobbyKey = "HOBBY";
    protected final String electronicsKey = "ELECTRONICS";
    protected final String likeKey = "LIKE";
    protected final String lifeKey = "LIFE";
    protected final String favoriteKey = "FAVORITE";
    protected final String animalsKey = "ANIMALS";
    protected final String natureKey = "NATURE";
    protected final String weatherSeasonsKey = "WEATHER_SEASONS";
    protected final String foodKey = "FOOD";
    protected final String healthyLifeStyleKey = "HEALTHY_LIFE_STYLE";
    protected final String appearanceKey = "APPEARANCE";
    protected final String drinkKey = "DRINK";
    protected final String photoKey = "PHOTO";
    protected final String socialHashTagKey = "SOCIAL_HASH_TAG";
    protected final String languageKey = "LANGUAGE";
    protected final String helpKey = "HELP";
    protected final String mailKey = "MAIL";
    protected final String promotionKey = "PROMOTION";
    protected final String timezonesKey = "TIMEZONES";
    protected final String musicKey = "MUSIC";
    protected final String movieKey = "MOVIE";
    protected final String religionKey = "RELIGION";
    protected final String gameKey = "GAME";
    protected final String fruitKey = "FRUIT";
    protected final String socialNetworkKey = "SOCIAL_NETWORK";
    protected final String networkMarketingKey = "NETWORK_MARKETING";

    /**
     * Filled by fromJson through optString, so a key missing from the payload leaves the field
     * as "" rather than null.
     */
    public String alarmIcon;//ALARM
    public String timeIcon;//TIME
    public String calendarIcon;//CALENDAR
    public String repeatIcon;
    public String checkIcon;
    public String crossIcon; //CROSS
    public String plusIcon; //PLUS
    public String minusIcon; //MINUS
    public String presentIcon;
    public String searchIcon;
    public String editIcon;
    public String chevronUpIcon;
    public String chevronDownIcon;
    public String saveIcon;
    public String settingsIcon;
    public String copyIcon;
    public String dotsIcon;
    public String copy2Icon;
    public String grabberIcon;
    public String repostIcon;
    public String reposterIcon;
    public String heartIcon;
    public String starIcon;

    /**
     * These short keys have no constants; their lookup strings exist only as literals in fromJson
     * and getIconMap, and both places must agree.
     */
    public String tktIcon;
    public String fIcon;
    public String imIcon;
    public String vkIcon;
    public String twIcon;
    public String xIcon;
    public String piIcon;
    public String okIcon;
    public String inIcon;

    /**
     * Read from "MOST_POPULAR", which has no key constant, and returned by getIconMap for that
     * same literal.
     */
    public String mostPopularIcon;
    public String customIcon;
    public String emoticonsIcon;
    public String peopleIcon;
    public String familyIcon;
    public String feelingsIcon;
    public String celebrityIcon;
    public String countriesIcon;
    public String fashionIcon;
    public String holidayIcon;
    public String urbanIcon;
    public String sportIcon;
    public String artIcon;
    public String travelIcon;
    public String transportIcon;
    public String carsIcon;
    public String entertainmentIcon;
    public String hobbyIcon;
    public String electronicsIcon;
    public String likeIcon;
    public String lifeIcon;
    public String favoriteIcon;
    public String animalsIcon;
    public String natureIcon;
    public String weatherSeasonsIcon;
    public String foodIcon;
    public String appearanceIcon;
    public String drinkIcon;
    public String photoIcon;
    public String healthyLifeStyleIcon;
    public String socialHashTagIcon;
    /**
     * languageIcon and mailIcon are loaded by fromJson but get no iconMap entry, so
     * getIconOrDefault("LANGUAGE") returns socialHashTagIcon and getIconOrKey("MAIL") returns
     * "MAIL".
     */
    public String languageIcon;
    public String helpIcon;
    public String mailIcon;
    public String promotionIcon;
    public String timezonesIcon;
    public String musicIcon;
    public String movieIcon;
    public String religionIcon;
    public String gameIcon;
    public String fruitIcon;
    public String socialNetworkIcon;
    public String networkMarketingIcon;

    /**
     * Base colors resolved once in the constructor; the day theme reuses primaryDayColor and
     * grayBorderColor for its button, download and chip colors.
     */
    public int blackColor;
    public int primaryDayColor;//primary_day
    public int primaryDayDarkColor;
    public int accentColor;//color_accent
    public int grayItemLightColor;
    public int freqRedColor;//freq_red
    public int grayBorderColor;//Gray_Border
    /**
     * Set by applyDayTheme or applyNightTheme and read by tintMenuIcons at call time, so a menu
     * tinted before a theme switch keeps the old color.
     */
    public int menuIconColor;
    public int emptyColor;

    /**
     * Mode-dependent ARGB colors; a value of -1 is opaque white (0xFFFFFFFF) and 0xFF000000 is
     * opaque black.
     */
    public int dividerColor;
    public int backgroundColor;
    public int buttonColor;
    public int selectedTagColor;
    /**
     * Chooses the branch in getPrimaryColor and getDefaultTextColor; in this class only the two
     * apply methods assign it.
     */
    public boolean nightMode;
    public int addColor;
    public int hideColor;
    public int downloadColor;
    public int labelColor;
    public int chipStrokeColor;
    public int chipIconColor;
    public int chipBackgroundColor;
    public int chipTextColor;

    /**
     * Kept so the apply methods can resolve color resources after construction.
     */
    private final ColorResolver colorResolver;

    /**
     * Null until the first icon lookup and again after release; getIconMap fills it.
     */
    private Map<String, String> iconMap;

    /**
     * The base colors are resolved before loadDefaults runs, so they are already in place during
     * default loading; the mode-dependent colors are filled by applyDayTheme or applyNightTheme.
     */
    public TagTheme(ColorResolver colorResolver) {
        this.colorResolver = colorResolver;
        blackColor = colorResolver.getColor(R.color.black);
        primaryDayColor = colorResolver.getColor(R.color.primary_day);
        primaryDayDarkColor = colorResolver.getColor(R.color.primary_day_dark);
        accentColor = colorResolver.getColor(R.color.color_accent);
        grayItemLightColor = colorResolver.getColor(R.color.gray_item_light);
        freqRedColor = colorResolver.getColor(R.color.freq_red);
        grayBorderColor = colorResolver.getColor(R.color.gray_border);
        loadDefaults();
    }

    /**
     * Drops the cached icon map; the next lookup builds it again from the current icons.
     */
    public void release() {
        iconMap = null;
    }

    /**
     * Built once and then reused until release. If the icon fields are reassigned meanwhile,
     * lookups keep returning the old strings. "COPY" resolves to copy2Icon, not copyIcon.
     */
    private Map<String, String> getIconMap() {
        // Each value is a snapshot of its icon field at build time, including an empty string for
        // a key that was absent from the JSON.
        if (iconMap == null) {
            iconMap = new HashMap<String, String>();
            iconMap.put("MOST_POPULAR",mostPopularIcon);
            iconMap.put("CUSTOM", customIcon);
            iconMap.put("EMOTICONS", emoticonsIcon);
            iconMap.put("PEOPLE", peopleIcon);
            iconMap.put("FAMILY", familyIcon);
            iconMap.put("FEELINGS", feelingsIcon);
            iconMap.put("CELEBRITY", celebrityIcon);
            iconMap.put("COUNTRIES", countriesIcon);
            iconMap.put("FASHION", fashionIcon);
            iconMap.put("HOLIDAY", holidayIcon);
            iconMap.put("URBAN", urbanIcon);
            iconMap.put("SPORT", sportIcon);
            iconMap.put("ART", artIcon);
            iconMap.put("TRAVEL", travelIcon);
            iconMap.put("TRANSPORT", transportIcon);
            iconMap.put("CARS", carsIcon);
            iconMap.put("ENTERTAINMENT", entertainmentIcon);
            iconMap.put("HOBBY", hobbyIcon);
            iconMap.put("ELECTRONICS", electronicsIcon);
            iconMap.put("LIKE", likeIcon);
            iconMap.put("LIFE", lifeIcon);
            iconMap.put("FAVORITE", favoriteIcon);
            iconMap.put("ANIMALS", animalsIcon);
            iconMap.put("NATURE", natureIcon);
            iconMap.put("WEATHER_SEASONS", weatherSeasonsIcon);
            iconMap.put("FOOD", foodIcon);
            iconMap.put("HEALTHY_LIFE_STYLE", healthyLifeStyleIcon);
            iconMap.put("APPEARANCE", appearanceIcon);
            iconMap.put("DRINK", drinkIcon);
            iconMap.put("PHOTO", photoIcon);
            iconMap.put("SOCIAL_HASH_TAG", socialHashTagIcon);
            iconMap.put("HELP", helpIcon);
            iconMap.put("PROMOTION", promotionIcon);
            iconMap.put("TIMEZONES", timezonesIcon);
            iconMap.put("MUSIC", musicIcon);
            iconMap.put("MOVIE", movieIcon);
            iconMap.put("RELIGION", religionIcon);
            iconMap.put("GAME", gameIcon);
            iconMap.put("FRUIT", fruitIcon);
            iconMap.put("SOCIAL_NETWORK", socialNetworkIcon);
            iconMap.put("NETWORK_MARKETING", networkMarketingIcon);

            // The short social keys are mapped as well; "COPY" is the only action icon in the map,
            // so keys such as "ALARM" or "SEARCH" fall back in both lookup methods.
            iconMap.put("TKT", tktIcon);
            iconMap.put("F", fIcon);
            iconMap.put("IM", imIcon);
            iconMap.put("VK", vkIcon);
            iconMap.put("PI", piIcon);
            iconMap.put("TW", twIcon);
            iconMap.put("X", xIcon);
            iconMap.put("OK", okIcon);
            iconMap.put("IN", inIcon);
            iconMap.put("COPY", copy2Icon);
        }
        return iconMap;
    }

    /**
     * Constant payload handed to the JsonConfig base; every instance returns the same text.
     */
    @Override
    protected String getEncryptedPayload() {
        return "Yt5W1ThACaui/xg85KK4yAzOIPnCwTbL28NYwjeXx0oV53w0xl6A3KEB4e2AIj16Rh04uscTkXen\n" +
                "MJqy3b1sDFUHafFLE/4S+EFeEuFv2iszoLWhmN4zqMvE2mAumXa6Zx0T11bE08nHDN0RecTeSx7w\n" +
                "Z3nbI/1DcTbMiZPelJF5OiS0puOyumATDWQl9FeVtVzrZS/O69Wmaqb01HboGDQvm4/Sl8PouuZW\n" +
                "8vEcoldPG4O6uX6JezaABc9ctigRJsut6DxL2PUTDqKWoiJt0GpO5AnOQliMwczKcsGRYD0F8DNV\n" +
                "dZgbjw5xfkBgUFZhRbYVc9An8vXR5h0QzbwFWri5ZXXSXQNWRX6hy1jbc4KupVVKVlyjbKkoPF5b\n" +
                "Y8kT7jvceoP8Y1z9bE9i/QSnvhvCsR3ogC7IDgr8CKO0eIw/IWq5hs5aHOwlD3WHUroF4pqlBLjx\n" +
                "DHa4DJ5iIHebqabmxUGiiLP0MtnNS7e59EUyJazjX2nijTeKnNRFIHGQ5vYaHpeCMaIxKIg/h2C2\n" +
                "mFIgFXvPC6Cg+yBS2pTQyyiRHE/W3ZowloM6FIvaGNY3n3dbu7QYZMlUy02TeLDufz010ujEYanQ\n" +
                "ImTDViKEdusP33z58mVhWY3ShoUSmWQIfQPoPkjcRi54SJEI6jrlG7P3VsIU5/tGhjO1737UrJLY\n" +
                "OEstjDrfMcRNN/VDMka2mgak70yCTc6bQvu8ZParasBWWvspO7M0JiVEGDh8AkCIpaGGWagdl1N8\n" +
                "dfQ+c4bkGu77Qc4spAJnB+aGENLnm4A3vv7cpKkuFJWlt+/nhwvfR4AVjV+O8x6ARhPdRadr+BwF\n" +
                "k8g+1sHc9DMJn63dMIsOgTrCUn08NzqihpUJdtGp7xRB9oqyC+FVY+UOALL1DuEHwrOLYcH0LU7t\n" +
                "IrKuzmalEenFlbEozKXq101RxIbezVU6mdDFxSRosgWNeY/SAFLA4ccv9mlboyUzDXdqS8njagXv\n" +
                "52a1oRox0mRQ+1NYE/BiLFXE6zKVUFr0GVNgVGRGEDYDabKE+qj3yqX6LwWw5KdviAfwYY/WE2V7\n" +
                "rFgovamSZfe5gEduE7zPTVEFxIUeRB4goluz1JHB9dpgpzsXGpkqA8Ht1gEcl/7FhZ3NeU1Wa4TI\n" +
                "ZCBNoebXzVSuM1OZQfK/oeU31a+W4r7hlOMCOus1oCC5+rI+FgNPzIceI+xpH6WVVH2ROc/4sOmg\n" +
                "zzueQbSGEk4CKEnjxEyPYBf2uSTwuFo/18paKO4J1vxbBkAZwrWUg9TuQ1XCy8mq8Qb0Z+kteoWD\n" +
                "ZPdMMAIgkmq+KOSyur4URyob/240L+pY4pcb/A9BDkirmmmEDxwJkzn9+54HBLJbwYWNG3QY8hIh\n" +
                "ORErP+4Ifl4W4aQH7D4s8+pi8qu9foABNa2oW38duB2QQfgmAe70sAxRHU7LUrbHoWgkE1ohTjqG\n" +
                "3LRlHBbpSTwAx4r0ykLIHaqhsxvRZEbMqiDRGHyNiqTFOMBuaka0ETMYtG2yi32HYLGuCnp5fHHU\n" +
                "vNZAArhrduUpcSQw\n";
    }

    /**
     * Each assignment stands alone, so the order of the reads does not matter. This method does
     * not clear iconMap, so after a reload release has to be called before lookups see the new
     * strings.
     */
    @Override
    protected void fromJson(JSONObject root) throws Throwable {
        alarmIcon = root.optString(alarmKey);
        timeIcon = root.optString(timeKey);
        calendarIcon = root.optString(calendarKey);
        repeatIcon = root.optString(repeatKey);
        checkIcon = root.optString(checkKey);
        crossIcon = root.optString(crossKey);
        plusIcon = root.optString(plusKey);
        minusIcon = root.optString(minusKey);
        presentIcon = root.optString(presentKey);
        searchIcon = root.optString(searchKey);
        editIcon = root.optString(editKey);
        chevronUpIcon = root.optString(chevronUpKey);
        chevronDownIcon = root.optString(chevronDownKey);
        saveIcon = root.optString(saveKey);
        settingsIcon = root.optString(settingsKey);
        copyIcon = root.optString(copyKey);
        copy2Icon = root.optString(copy2Key);
        dotsIcon = root.optString(dotsKey);
        heartIcon = root.optString(heartKey);
        starIcon = root.optString(starKey);
        grabberIcon = root.optString(grabberKey);
        repostIcon = root.optString(repostKey);
        reposterIcon = root.optString(reposterKey);

        // Read with literals rather than key constants; each literal must match its entry in
        // getIconMap.
        fIcon = root.optString("F");
        tktIcon = root.optString("TKT");
        imIcon = root.optString("IM");
        vkIcon = root.optString("VK");
        okIcon = root.optString("OK");
        inIcon = root.optString("IN");

        twIcon = root.optString("TW");
        xIcon = root.optString("X");
        piIcon = root.optString("PI");

        mostPopularIcon = root.optString("MOST_POPULAR");
        customIcon = root.optString(customKey);
        emoticonsIcon = root.optString(emoticonsKey);
        peopleIcon = root.optString(peopleKey);
        familyIcon = root.optString(familyKey);
        feelingsIcon = root.optString(feelingsKey);
        celebrityIcon = root.optString(celebrityKey);
        countriesIcon = root.optString(countriesKey);
        fashionIcon = root.optString(fashionKey);
        holidayIcon = root.optString(holidayKey);
        urbanIcon = root.optString(urbanKey);
        sportIcon = root.optString(sportKey);
        artIcon = root.optString(artKey);
        travelIcon = root.optString(travelKey);
        transportIcon = root.optString(transportKey);
        carsIcon = root.optString(carsKey);
        entertainmentIcon = root.optString(entertainmentKey);
        hobbyIcon = root.optString(hobbyKey);
        electronicsIcon = root.optString(electronicsKey);
        likeIcon = root.optString(likeKey);
        lifeIcon = root.optString(lifeKey);
        favoriteIcon = root.optString(favoriteKey);
        animalsIcon = root.optString(animalsKey);
        natureIcon = root.optString(natureKey);
        weatherSeasonsIcon = root.optString(weatherSeasonsKey);
        foodIcon = root.optString(foodKey);
        healthyLifeStyleIcon = root.optString(healthyLifeStyleKey);
        appearanceIcon = root.optString(appearanceKey);
        drinkIcon = root.optString(drinkKey);
        photoIcon = root.optString(photoKey);
        socialHashTagIcon = root.optString(socialHashTagKey);
        languageIcon = root.optString(languageKey);
        helpIcon = root.optString(helpKey);
        mailIcon = root.optString(mailKey);
        promotionIcon = root.optString(promotionKey);
        timezonesIcon = root.optString(timezonesKey);
        musicIcon = root.optString(musicKey);
        movieIcon = root.optString(movieKey);
        religionIcon = root.optString(religionKey);
        gameIcon = root.optString(gameKey);
        fruitIcon = root.optString(fruitKey);
        socialNetworkIcon = root.optString(socialNetworkKey);
        networkMarketingIcon = root.optString(networkMarketingKey);
    }

    /**
     * Calling this base version throws AbstractMethodError, so callers need a subclass that
     * overrides it.
     */
    protected void parseExtras(JSONObject root) {
        throw new AbstractMethodError();
    }

    /**
     * Only top-level items are visited, and items without an icon are skipped. mutate gives the
     * drawable its own state so the filter does not spread to other users of the same icon
     * resource, and SRC_ATOP keeps the icon's alpha shape while painting it in menuIconColor.
     */
    public void tintMenuIcons(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon.mutate();
                icon.setColorFilter(menuIconColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * In night mode this returns the primary_night resource color fetched through
     * AppCharsets.getInstance(); in day mode it returns -1, opaque white.
     */
    public int getPrimaryColor() {
        return nightMode ? AppCharsets.getInstance().getResources().getColor(R.color.primary_night) : -1;
    }

    /**
     * Night mode gives opaque black (0xFF000000) and day mode gives opaque white (0xFFFFFFFF).
     */
    public int getDefaultTextColor() {
        return nightMode ? 0xFF000000 : 0xFFFFFFFF;
    }

    /**
     * Falls back to socialHashTagIcon for a null, empty or unmapped key; matching is
     * case-sensitive, so "sport" misses while "SPORT" returns sportIcon. A mapped key whose JSON
     * entry was absent still returns "", because containsKey holds.
     */
    public String getIconOrDefault(String key) {
        String result = socialHashTagIcon;
        if (!TextUtils.isEmpty(key) && getIconMap().containsKey(key)) {
            result = getIconMap().get(key);
        }
        return result;
    }

    /**
     * Same lookup, but the fallback is the key itself: an unmapped "MAIL" comes back as "MAIL",
     * and a null key comes back as null.
     */
    public String getIconOrKey(String key) {
        String result = key;
        if (!TextUtils.isEmpty(key) && getIconMap().containsKey(key)) {
            result = getIconMap().get(key);
        }
        return result;
    }

    /**
     * The day chip and button colors copy primaryDayColor and grayBorderColor, so the constructor
     * must have resolved those first; white is written as -1 and black as 0xFF000000.
     */
    public void applyDayTheme() {
        nightMode = false;
        menuIconColor = colorResolver.getColor(R.color.black);
        backgroundColor = -1;
        dividerColor = colorResolver.getColor(R.color.divider);
        emptyColor = colorResolver.getColor(R.color.empty_day_color);
        buttonColor = primaryDayColor;
        selectedTagColor = -1;
        addColor = -1;
        hideColor = 0xFF000000;
        downloadColor = primaryDayColor;
        labelColor = -1;
        chipStrokeColor = grayBorderColor;
        chipIconColor = primaryDayColor;
        chipBackgroundColor = -1;
        chipTextColor = 0xFF000000;

    }

    /**
     * Order matters here. buttonColor is resolved before addColor, hideColor, downloadColor and
     * labelColor copy it, dividerColor is set before chipStrokeColor and menuIconColor before
     * chipIconColor. Moving a copy above its source would copy the previous mode's value.
     */
    public void applyNightTheme() {
        nightMode = true;
        menuIconColor = colorResolver.getColor(R.color.color_accent_night);
        backgroundColor = 0xFF000000;
        // -7829368 is 0xFF888888, an opaque mid gray.
        dividerColor = -7829368;
        emptyColor = colorResolver.getColor(R.color.empty_night_color);
        buttonColor = colorResolver.getColor(R.color.button_color_deselected_night);
        selectedTagColor = colorResolver.getColor(R.color.tag_color_selected_night);
        addColor = buttonColor;
        hideColor = buttonColor;
        downloadColor = buttonColor;
        labelColor = buttonColor;
        chipStrokeColor = dividerColor;
        chipIconColor = menuIconColor;
        chipBackgroundColor = 0xFF000000;
        chipTextColor = -1;

    }
}
