/*
 * Holds a user account as Gson maps it, and sends contact requests through Solicitacao_API. Each
 * constructor fills only the fields its argument list names, leaving the rest at their defaults.
 * SolicitarAmizade works on this instance, sending its Id and storing the returned request id in
 * match_id; AceitarSolicitacao and RecusarSolicitacao are static and act on a request id passed
 * in. Each call runs asynchronously through enqueue and reports the outcome with a Toast on the
 * given Activity; network failures produce no message.
 */
package br.com.beltebex.project.Classes;

import android.app.Activity;
import android.widget.Toast;

import br.com.beltebex.project.API.Solicitacao_API;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@JsonRootName(value = "user")
public class Usuario implements Serializable {
    /**
     * Set to 1 only when a constructor builds the object; with no no-argument constructor here,
     * Gson creates instances without running field initializers, so a parsed user without event_id
     * has 0.
     */
    @SerializedName("event_id")     public int EventoId = 1;
    @SerializedName("id")           public int Id;
    @SerializedName("firebase_uid") public String FirebaseToken;
    @SerializedName("email")        public String Email;
    @SerializedName("password")     public String Senha;
    @SerializedName("name")         public String Nome;
    @SerializedName("cellphone")    public String Telefone;
    @SerializedName("company")      public String Empresa;
    @SerializedName("avatar")       public String Avatar;
    @SerializedName("city")         public String Cidade;
    @SerializedName("state")        public String UF;
    @SerializedName("cpf")          public String Cpf;
    @SerializedName("role")         public String Cargo;
    @SerializedName("site")         public String Site;
    @SerializedName("my_description")   public String Descricao;
    /**
     * Filled from match_id when parsed, and overwritten by SolicitarAmizade on a successful
     * request.
     */
    @SerializedName("match_id") public int match_id;
    /**
     * Gson reads either avatar_thumb or photo into this field; if both appear, the later one in
     * the JSON wins, and writing always uses avatar_thumb.
     */
    @SerializedName(value = "avatar_thumb", alternate = "photo") public String AvatarThumb;
    @SerializedName("allow_feed")   public boolean AllowFeed;
    @SerializedName("matched")    public boolean Amigos;
    @SerializedName("requested") public boolean Solicitado;
    @SerializedName("rank") public int Ranking;
    @SerializedName("points") public int Pontos;
    @SerializedName("sex") public String Gender;
    @SerializedName("birt") public String Birthday;
    @SerializedName("hash_token") public String Hash_token;
    @SerializedName("question") public boolean question;
    @SerializedName("attribute_1") public String Attribute_1;
    @SerializedName("attribute_2") public String Attribute_2;
    @SerializedName("attribute_3") public String Attribute_3;
    @SerializedName("user_classification_id") public int user_classification_id;
    @SerializedName("user_classification_name") public String user_classification_name;

    /**
     * Java serialization of a Usuario also writes these Publicacao objects, so that class must be
     * Serializable as well.
     */
    @SerializedName("posts")
    public List<Publicacao> Postagens;

    @SerializedName("country")      public String Country;
    @SerializedName("team_name")       public String MeuTime;


    /**
     * Sets only email and password; every other field keeps its default, with EventoId at 1.
     */
    public Usuario(String email, String senha) {
        Email = email;
        Senha = senha;
    }

    /**
     * The two-argument form plus the name; the argument order is email, name, password.
     */
    public Usuario(String email, String nome, String senha) {
        Nome = nome;
        Email = email;
        Senha = senha;
    }

    /**
     * Takes the profile fields in this exact positional order, all Strings, so swapped arguments
     * still compile; birthday, gender and the attribute fields stay null.
     */
    public Usuario(String cpf, String nome, String empresa, String cargo, String telefone, String cidade, String uf, String site, String descricao, String avatar) {
        Cpf = cpf;
        Nome = nome;
        Empresa = empresa;
        Cargo = cargo;
        Telefone = telefone;
        Cidade = cidade;
        UF = uf;
        Site = site;
        Avatar = avatar;
        Descricao = descricao;
    }

    /**
     * The ten-argument form with birthday, then gender, appended.
     */
    public Usuario(String cpf, String nome, String empresa, String cargo, String telefone, String cidade, String uf, String site, String descricao, String avatar, String birthday, String gender) {
        Cpf = cpf;
        Nome = nome;
        Empresa = empresa;
        Cargo = cargo;
        Telefone = telefone;
        Cidade = cidade;
        UF = uf;
        Site = site;
        Avatar = avatar;
        Descricao = descricao;
        Gender = gender;
        Birthday = birthday;
    }

    /**
     * The twelve-argument form with the three attribute fields appended.
     */
    public Usuario(String cpf, String nome, String empresa, String cargo, String telefone, String cidade, String uf, String site, String descricao, String avatar, String birthday, String gender, String attribute_1, String attribute_2, String attribute_3) {
        Cpf = cpf;
        Nome = nome;
        Empresa = empresa;
        Cargo = cargo;
        Telefone = telefone;
        Cidade = cidade;
        UF = uf;
        Site = site;
        Avatar = avatar;
        Descricao = descricao;
        Gender = gender;
        Birthday = birthday;
        Attribute_1 = attribute_1;
        Attribute_2 = attribute_2;
        Attribute_3 = attribute_3;
    }

    /**
     * A shorter profile form whose order differs from the others: name, phone, company, city,
     * state, avatar; Cpf and the rest stay null.
     */
    public Usuario(String nome, String telefone, String empresa, String cidade, String uf, String avatar) {
        this.Nome = nome;
        this.Telefone = telefone;
        this.Empresa = empresa;
        this.Avatar = avatar;
        this.Cidade = cidade;
        this.UF = uf;
    }


    /**
     * Sends a contact request for this user's Id, with headers built from the Activity.
     */
    public void SolicitarAmizade(final Activity activity) {
        Solicitacao_API req = ServiceGenerator.retrofit().create(Solicitacao_API.class);
        Call<Solicitacao> getCall = req.Send(ServiceGenerator.getHeaders(activity),this.Id );
        getCall.enqueue(new Callback<Solicitacao>() {
            @Override
            public void onResponse(Call<Solicitacao> call, Response<Solicitacao> response) {
                // Only a 2xx response stores the new id and shows the confirmation; any other
                // status is parsed by ErrorUtils and shown on the Activity.
                if(response.isSuccessful()){
                    // The new request's id, so the same row can cancel it.
                    match_id = response.body().Id;
                    Toast.makeText(activity,"Solicitação de contato enviada!",Toast.LENGTH_SHORT).show();
                }else{
                    ErrorUtils.parseError(response).ShowErrors(activity);
                }
            }

            // Network failures show nothing, and match_id keeps its previous value.
            @Override
            public void onFailure(Call<Solicitacao> call, Throwable t) {
            }
        });

    }

    /**
     * Static because it acts on a request id given by the caller, not on this user.
     */
    public static void AceitarSolicitacao(final Activity activity, int solicitation_id) {
        Solicitacao_API req = ServiceGenerator.retrofit().create(Solicitacao_API.class);
        Call<Solicitacao> getCall = req.Accept(ServiceGenerator.getHeaders(activity),solicitation_id );
        getCall.enqueue(new Callback<Solicitacao>() {
            @Override
            public void onResponse(Call<Solicitacao> call, Response<Solicitacao> response) {
                // Shown for every HTTP response, including error statuses, since the status is not
                // checked.
                Toast.makeText(activity,"Solicitação de contato aceita!",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<Solicitacao> call, Throwable t) {
            }
        });

    }

    /**
     * Rejects the given request through Reject; as in AceitarSolicitacao, the toast appears on any
     * HTTP response and network failures show nothing.
     */
    public static void RecusarSolicitacao(final Activity activity, int solicitation_id) {
        Solicitacao_API req = ServiceGenerator.retrofit().create(Solicitacao_API.class);
        Call<Solicitacao> getCall = req.Reject(ServiceGenerator.getHeaders(activity),solicitation_id );
        getCall.enqueue(new Callback<Solicitacao>() {
            @Override
            public void onResponse(Call<Solicitacao> call, Response<Solicitacao> response) {
                Toast.makeText(activity,"Solicitação de contato cancelada!",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<Solicitacao> call, Throwable t) {
            }
        });

    }

}
