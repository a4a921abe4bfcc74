package br.com.beltebex.project.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.beltebex.project.POJO.MiniExternalLead;
import br.com.beltebex.project.POJO.NotifyAgenda;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Lists kept in the app's SharedPreferences as JSON, one key each.
 */
public class TinyDB {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public ArrayList<NotifyAgenda> getListNotifyAgenda(String key) {
        return getList(key, new TypeToken<ArrayList<NotifyAgenda>>() {}.getType());
    }

    public void putListNotifyAgenda(String key, ArrayList<NotifyAgenda> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    public ArrayList<MiniExternalLead> getListMiniExternalLeads(String key) {
        return getList(key, new TypeToken<ArrayList<MiniExternalLead>>() {}.getType());
    }

    public void putListMiniExternalLead(String key, ArrayList<MiniExternalLead> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    /**
     * Takes the first count leads (the ones a sync sent) off the list stored under the key, so
     * leads stored since stay queued; returns what is left.
     */
    public ArrayList<MiniExternalLead> removeFirstMiniExternalLeads(String key, int count) {
        ArrayList<MiniExternalLead> list = getListMiniExternalLeads(key);
        list.subList(0, Math.min(count, list.size())).clear();
        putListMiniExternalLead(key, list);
        return list;
    }

    /**
     * An empty list when nothing is stored under the key.
     */
    private <T> ArrayList<T> getList(String key, Type type) {
        String json = preferences.getString(key, null);
        ArrayList<T> list = json != null ? gson.<ArrayList<T>>fromJson(json, type) : null;
        return list != null ? list : new ArrayList<T>();
    }
}
