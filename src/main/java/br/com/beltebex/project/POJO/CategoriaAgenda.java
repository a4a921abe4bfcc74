/*
 * Gson fills both fields from the JSON keys id and title; Serializable lets a category travel
 * between components.
 */
package br.com.beltebex.project.POJO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One agenda category (event type).
 */
public class CategoriaAgenda implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;
}
