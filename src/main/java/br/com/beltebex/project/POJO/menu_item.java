/*
 * Holds one menu entry as delivered in JSON and turns it into an Android menu item with an icon.
 * Gson reads the fields through their @SerializedName keys, and Jackson skips any JSON keys it
 * does not recognise. createMenuItem reads function_id, title and icon_id to build the MenuItem.
 * getIcon and getIconResouce both translate icon_id into a drawable through the same table of
 * values 1 to 37. getIcon returns the loaded Drawable and getIconResouce returns only its resource
 * id, so a change to one switch should be made in the other as well.
 */
package br.com.beltebex.project.POJO;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

import br.com.beltebex.project.Activity.Pages.AppBaseActivity;
import br.com.beltebex.project.R;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Because of ignoreUnknown, Jackson drops extra keys in the payload instead of throwing.
 * Serializable lets whole instances pass through Java serialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class menu_item  implements Serializable {
    /**
     * This is a Boolean wrapper rather than a primitive, so it stays null when the key is absent.
     * Nothing in this class reads it.
     */
    @SerializedName("for_rep")
    public Boolean ForRep;
    /**
     * createMenuItem uses this value as the MenuItem id, which is what the click listener gets
     * back from MenuItem.getItemId().
     */
    @SerializedName("function_id")
    public int function_id;
    @SerializedName("title")
    public String title;
    @SerializedName("web_url")
    public String web_url;
    /**
     * Values 1 to 37 select a specific drawable. Any other value, including 0 when the key is
     * missing, falls through to the default case.
     */
    @SerializedName("icon_id")
    public int icon_id;

    //variable
    @SerializedName("variable")
    public String variable;

    /**
     * Jackson needs a no-argument constructor. With this one, ints start at 0 and object fields
     * start at null until they are filled.
     */
    public menu_item() {

    }

    /**
     * The parameter order is title, function_id, icon_id, web_url, which differs from the field
     * order. ForRep and variable stay null here.
     */
    public menu_item(String title, int function_id, int icon_id, String web_url) {
        this.title = title;
        this.function_id = function_id;
        this.web_url = web_url;
        this.icon_id = icon_id;
    }

    /**
     * The item goes into Menu.NONE with the given order as its sort position. The activity is
     * registered as the click listener. ChekableState is unboxed, so passing null throws
     * NullPointerException.
     */
    public void createMenuItem(AppBaseActivity context, Menu menu, int order, Boolean ChekableState) {
        MenuItem newItem = menu.add(Menu.NONE, this.function_id, order, this.title);
        newItem.setIcon(this.getIcon(context));
        newItem.setOnMenuItemClickListener(context);
        // When false, the item is left in the framework default state, which is neither checkable
        // nor checked.
        if (ChekableState) {
            newItem.setCheckable(true).setChecked(true);
        }
    }

    /**
     * Each call loads a new Drawable from the mapped resource. For example, icon_id 12 gives
     * ico_mail and icon_id 99 takes the default case.
     */
    public Drawable getIcon(Context context){
        switch (this.icon_id) {
            case 1:
                return ContextCompat.getDrawable(context, R.drawable.ico_about);

            case 2:
                return ContextCompat.getDrawable(context, R.drawable.ico_augmented_reality);

            case 3:
                return ContextCompat.getDrawable(context, R.drawable.ico_calendar);

            case 4:
                return ContextCompat.getDrawable(context, R.drawable.ico_camera);

            case 5:
                return ContextCompat.getDrawable(context, R.drawable.ico_chat);

            case 6:
                return ContextCompat.getDrawable(context, R.drawable.ico_company);

            case 7:
                return ContextCompat.getDrawable(context, R.drawable.ico_document_2);

            case 8:
                return ContextCompat.getDrawable(context, R.drawable.ico_document);

            case 9:
                return ContextCompat.getDrawable(context, R.drawable.ico_info);

            case 10:
                return ContextCompat.getDrawable(context, R.drawable.ico_localization);

            case 11:
                return ContextCompat.getDrawable(context, R.drawable.ico_logout);

            case 12:
                return ContextCompat.getDrawable(context, R.drawable.ico_mail);

            case 13:
                return ContextCompat.getDrawable(context, R.drawable.ico_map);

            case 14:
                return ContextCompat.getDrawable(context, R.drawable.ico_notes);

            case 15:
                return ContextCompat.getDrawable(context, R.drawable.ico_people);

            case 16:
                return ContextCompat.getDrawable(context, R.drawable.ico_qrcode);

            case 17:
                return ContextCompat.getDrawable(context, R.drawable.ico_quiz_2);

            case 18:
                return ContextCompat.getDrawable(context, R.drawable.ico_quiz);

            case 19:
                return ContextCompat.getDrawable(context, R.drawable.ico_speaker);

            case 20:
                return ContextCompat.getDrawable(context, R.drawable.ico_sponsor_2);

            case 21:
                return ContextCompat.getDrawable(context, R.drawable.ico_sponsor);

            case 22:
                return ContextCompat.getDrawable(context, R.drawable.ico_survey);

            case 23:
                return ContextCompat.getDrawable(context, R.drawable.ico_ticket);

            case 24:
                return ContextCompat.getDrawable(context, R.drawable.ico_timeline);

            case 25:
                return ContextCompat.getDrawable(context, R.drawable.ico_trophy);

            case 26:
                return ContextCompat.getDrawable(context, R.drawable.ico_yazo);

            case 27:
                return ContextCompat.getDrawable(context, R.drawable.ico_menu_27);

            case 28:
                return ContextCompat.getDrawable(context, R.drawable.ico_menu_28);

            case 29:
                return ContextCompat.getDrawable(context, R.drawable.ico_menu_29);

            case 30:
                return ContextCompat.getDrawable(context, R.drawable.ico_trophy_1);

            // 31 maps to the same drawable as 25.
            case 31:
                return ContextCompat.getDrawable(context, R.drawable.ico_trophy);

            case 32:
                return ContextCompat.getDrawable(context, R.drawable.ico_product);

            case 33:
                return ContextCompat.getDrawable(context, R.drawable.ico_credential);

            case 34:
                return ContextCompat.getDrawable(context, R.drawable.ico_gift);

            case 35:
                return ContextCompat.getDrawable(context, R.drawable.ico_refer);

            case 36:
                return ContextCompat.getDrawable(context, R.drawable.ico_graphic);

            case 37:
                return ContextCompat.getDrawable(context, R.drawable.chart_icon);

            // This case covers 0 and every id outside 1 to 37. It uses the same drawable as case
            // 26.
            default:
                return ContextCompat.getDrawable(context, R.drawable.ico_yazo);
        }
    }

    /**
     * Returns the resource id without loading anything, for callers that take an int resource such
     * as setImageResource. Its table matches getIcon case by case, default included.
     */
    public int getIconResouce(){
        switch (this.icon_id) {
            case 1:
                return R.drawable.ico_about;

            case 2:
                return R.drawable.ico_augmented_reality;

            case 3:
                return R.drawable.ico_calendar;

            case 4:
                return R.drawable.ico_camera;

            case 5:
                return R.drawable.ico_chat;

            case 6:
                return R.drawable.ico_company;

            case 7:
                return R.drawable.ico_document_2;

            case 8:
                return R.drawable.ico_document;

            case 9:
                return R.drawable.ico_info;

            case 10:
                return R.drawable.ico_localization;

            case 11:
                return R.drawable.ico_logout;

            case 12:
                return R.drawable.ico_mail;

            case 13:
                return R.drawable.ico_map;

            case 14:
                return R.drawable.ico_notes;

            case 15:
                return R.drawable.ico_people;

            case 16:
                return R.drawable.ico_qrcode;

            case 17:
                return R.drawable.ico_quiz_2;

            case 18:
                return R.drawable.ico_quiz;

            case 19:
                return R.drawable.ico_speaker;

            case 20:
                return R.drawable.ico_sponsor_2;

            case 21:
                return R.drawable.ico_sponsor;

            case 22:
                return R.drawable.ico_survey;

            case 23:
                return R.drawable.ico_ticket;

            case 24:
                return R.drawable.ico_timeline;

            case 25:
                return R.drawable.ico_trophy;

            case 26:
                return R.drawable.ico_yazo;

            case 27:
                return R.drawable.ico_menu_27;

            case 28:
                return R.drawable.ico_menu_28;

            case 29:
                return R.drawable.ico_menu_29;

            case 30:
                return R.drawable.ico_trophy_1;

            case 31:
                return R.drawable.ico_trophy;

            case 32:
                return R.drawable.ico_product;

            case 33:
                return R.drawable.ico_credential;

            case 34:
                return R.drawable.ico_gift;

            case 35:
                return R.drawable.ico_refer;

            case 36:
                return R.drawable.ico_graphic;

            case 37:
                return R.drawable.chart_icon;

            // Unmapped ids, including 0, get the same fallback as getIcon.
            default:
                return R.drawable.ico_yazo;
        }
    }
}
