package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The agenda's category tabs, in display order.
 */
public class MenuAgenda implements Serializable {

    @SerializedName("categories")
    public List<CategoriaAgenda> categories;
}
