/*
 * Payload that Jackson wraps under "report", naming a reportable type and a target id.
 */
package br.com.beltebex.project.POJO;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

@JsonRootName("report")
public class Denuncia {

    @SerializedName("id")
    public int Id;

    @SerializedName("reportable_type")
    public String ReportableType;

    @SerializedName("reportable_id")
    public int ReportableId;

    /**
     * Both factories set the type to "Post" or "User" and the target id. They leave Id at its
     * default zero.
     */
    public static Denuncia PostReport(int id){
        Denuncia denuncia = new Denuncia();
        denuncia.ReportableType = "Post";
        denuncia.ReportableId = id;
        return denuncia;
    }

    public static Denuncia UserReport(int id){
        Denuncia denuncia = new Denuncia();
        denuncia.ReportableType = "User";
        denuncia.ReportableId = id;
        return denuncia;
    }
}
