/*
 * Gson-bound category from the API: an id, a name, a sequence number and the list of Expositor
 * items under the "partners" key.
 */
package br.com.beltebex.project.POJO;

import br.com.beltebex.project.Classes.Expositor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CategoriaExpositor implements Serializable {

    @SerializedName(value = "id")
    public int Id;

    @SerializedName(value = "name")
    public String Categoria;

    @SerializedName(value = "sequence")
    public int Sequencia;

    @SerializedName(value = "partners")
    public List<Expositor> Expositores;
}
