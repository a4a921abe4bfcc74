/*
 * Edits the signed-in user's profile. onCreate copies the stored Usuario into the form, then
 * starts Retrofit requests for states and for the first two dynamic dropdowns, whose callbacks
 * fill spinners and preselect the user's saved values. A set of LOADED_* flags, each set when its
 * loader finishes, gates checkLoading, which hides the progress bar only once all seven are true.
 * Choosing a state chains a city request, and the country spinner toggles the state and city
 * sections. Saving validates the form, builds a new Usuario from the fields and spinner lists, and
 * posts it with RegisterComplete. On success it stores the returned user locally and under its id
 * in Firebase.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Adapter.TeamSpinnerAdapter;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Team;
import br.com.beltebex.project.POJO.UserFirebase;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.firebase.client.Firebase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditarPerfilActivity extends BaseActivity
{
    /**
     * Containers around each input, looked up in fieldSetConstructor. Hiding one hides its whole
     * row, and ValidarCampos checks the CPF only while fieldsetCpf is visible.
     */
    LinearLayout fieldsetEmail;
    LinearLayout fieldsetCpf;
    LinearLayout fieldsetRole;
    LinearLayout fieldsetCompany;
    LinearLayout fieldsetPhone;
    LinearLayout fieldsetSite;
    LinearLayout fieldsetCity;
    LinearLayout fieldsetQuestion;
    LinearLayout fieldsetDescription;
    LinearLayout fieldsetDropbox1;
    LinearLayout fieldsetDropbox2;
    LinearLayout fieldsetDropbox3;
    LinearLayout fieldsetPassword;
    LinearLayout fieldsetClassification;
    LinearLayout fieldsetGender;
    LinearLayout fieldsetCountry;
    LinearLayout fieldsetState;
    LinearLayout fieldsetAttr1;
    LinearLayout fieldsetAttr2;
    LinearLayout fieldsetAttr3;
    LinearLayout fieldsetBirthday;

    /**
     * The authenticated user read in onCreate. Its values seed the text fields and are what each
     * loader tries to preselect. Salvar builds a separate Usuario rather than changing this one.
     */
    Usuario mUsuario;

    /**
     * Lists kept alongside each spinner's adapter, so a spinner position can be mapped back to a
     * Team. They stay null until the matching request succeeds, and the package-private ones are
     * written by the callback classes in this package.
     */
    private List<Team> mListCities;
    private List<Team> mListStates;
    List<Team> mListCountries;
    List<Team> mListClassification;
    /**
     * Created eagerly because loadGenders appends to it. It then holds two entries, male then
     * female, so Salvar can index it by the gender spinner's position.
     */
    private List<Team> mListGender = new ArrayList<>();

    private ImageView iv_perfil;
    /**
     * Uri of the last accepted crop, set in onActivityResult. It is null until a crop succeeds,
     * and Salvar uploads a new avatar only when it is set.
     */
    private Uri mImageUri;

    private EditText tb_email;
    private EditText tb_cpf;
    private EditText tb_nome;
    private EditText tb_cargo;
    private EditText tb_empresa;
    private EditText tb_telefone;
    private EditText tb_site;
    private Spinner tb_cities;
    private Spinner tb_states;
    Spinner tb_countries;

    private EditText tb_descricao;
    Spinner tb_classificacao;
    private Spinner tb_gender;
    private EditText tb_birthday;

    private EditText tb_password;
    private EditText tb_attribute_1;
    private EditText tb_attribute_2;
    private EditText tb_attribute_3;
    private Spinner tb_dropbox_1;
    private Spinner tb_dropbox_2;
    private Spinner tb_dropbox_3;


    /**
     * Every id looked up in onCreate and fieldSetConstructor must exist in this layout, because
     * the later calls act on the views found there.
     */
    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_editar_perfil;
    }



    /**
     * Lists behind the dynamic dropdowns, stored by fillDropBox. Each is null while its dropdown
     * has not loaded or came back empty, and in that case Salvar keeps the text field value for
     * that attribute.
     */
    private List<Team> mDropbox1;
    private List<Team> mDropbox2;
    private List<Team> mDropbox3;

    /**
     * Starts true, so Cidade and UF are read from the spinners unless the country listener sees a
     * name other than Brazil.
     */
    Boolean  BRAZIL_SELECTED = true;

    /**
     * Loader flags read by checkLoading. LOADED_CITY starts true because cities only load after a
     * state is chosen; CarregarStates clears it together with LOADED_STATE, and each
     * CarregarCities call clears it again until its response arrives. The country and
     * classification flags are package-private so the callback classes can set them.
     */
    private boolean LOADED_STATE          = false;
    private boolean LOADED_CITY           = true;
    boolean         LOADED_COUNTRY        = false;
    boolean         LOADED_CLASSIFICATION = false;

    private boolean LOADED_DROPBOX_1 = false;
    private boolean LOADED_DROPBOX_2 = false;
    private boolean LOADED_DROPBOX_3 = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs while every flag except LOADED_CITY is still false, so it returns without touching
        // the progress bar.
        checkLoading();

        // Must run before the setText calls and the loaders below, which all read mUsuario.
        mUsuario = Authentication.getAuthenticated(this);

        // Binds the fieldset fields first, because the country listener and configure both use
        // them.
        fieldSetConstructor();


        iv_perfil = (ImageView) findViewById(R.id.iv_perfil);

        tb_email = (EditText) findViewById(R.id.et_email);
        tb_cpf = (EditText) findViewById(R.id.et_cpf);

        tb_nome = (EditText) findViewById(R.id.et_nome);
        tb_cargo = (EditText) findViewById(R.id.et_cargo);
        tb_empresa = (EditText) findViewById(R.id.et_instituicao);
        tb_telefone = (EditText) findViewById(R.id.et_telefone);
        tb_site = (EditText) findViewById(R.id.et_site);
        tb_cities = (Spinner) findViewById(R.id.et_cities);
        tb_states = (Spinner) findViewById(R.id.et_states);
        tb_countries = (Spinner) findViewById(R.id.et_country);
        tb_descricao = (EditText) findViewById(R.id.et_description);
        tb_classificacao = (Spinner) findViewById(R.id.et_classificacao);
        tb_gender = (Spinner) findViewById(R.id.et_gender);
        tb_birthday = (EditText) findViewById(R.id.et_birthday);

        tb_password = (EditText) findViewById(R.id.et_password);
        tb_attribute_1 = (EditText) findViewById(R.id.et_attribute_1);
        tb_attribute_2 = (EditText) findViewById(R.id.et_attribute_2);
        tb_attribute_3 = (EditText) findViewById(R.id.et_attribute_3);

        tb_dropbox_1 = (Spinner) findViewById(R.id.et_dropbox_1);
        tb_dropbox_2 = (Spinner) findViewById(R.id.et_dropbox_2);
        tb_dropbox_3 = (Spinner) findViewById(R.id.et_dropbox_3);


        tb_countries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Guards against the listener firing before mListCountries is filled: the empty
                // name falls to the else branch and hides state and city. Example: with a list of
                // [Argentina, Brazil] and position 1, the name is Brazil and both sections are
                // shown.
                String name = mListCountries != null && !mListCountries.isEmpty() ? mListCountries.get(position).name : "";

                if ( name.equals("Brazil"))
                {
                    BRAZIL_SELECTED = true;
                    fieldsetState.setVisibility(View.VISIBLE);
                    fieldsetCity.setVisibility(View.VISIBLE);
                }
                else
                {
                    BRAZIL_SELECTED = false;
                    fieldsetState.setVisibility(View.GONE);
                    fieldsetCity.setVisibility(View.GONE);
                }

            }

            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        tb_states.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Reads the Team from mListStates, which CarregarStates assigns with the adapter.
                // The state's numeric id is passed as text, so each selection starts a new city
                // request.
                Team UF = mListStates.get(position);
                CarregarCities(String.valueOf( UF.id));
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Dropdown 1 selections are not acted on here; Salvar reads the selected position
        // directly.
        tb_dropbox_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Text fields are prefilled from the stored user. Spinners are preselected later, as their
        // lists arrive.
        tb_email.setText(mUsuario.Email);
        tb_cpf.setText(mUsuario.Cpf);

        tb_nome.setText(mUsuario.Nome);
        tb_cargo.setText(mUsuario.Cargo);
        tb_empresa.setText(mUsuario.Empresa);
        tb_telefone.setText(mUsuario.Telefone);
        tb_site.setText(mUsuario.Site);
        tb_descricao.setText(mUsuario.Descricao);
        tb_birthday.setText(mUsuario.Birthday);

        tb_attribute_1.setText(mUsuario.Attribute_1);
        tb_attribute_2.setText(mUsuario.Attribute_2);
        tb_attribute_3.setText(mUsuario.Attribute_3);

        // Both images go to the same view, the thumbnail requested first and the full avatar
        // second.
        ImageUtils.LoadImageByUrl(this, mUsuario.AvatarThumb, iv_perfil);
        ImageUtils.LoadImageByUrl(this, mUsuario.Avatar, iv_perfil);

        findViewById(R.id.bt_editar_foto).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the crop screen, asking for a 1000 by 1000 result and refusing crops
                // smaller than that. The result comes back in onActivityResult under CropImage's
                // request code.
                CropImage.activity()
                        .setRequestedSize(1000, 1000)
                        .setMinCropResultSize(1000, 1000)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(EditarPerfilActivity.this);
            }
        });

        findViewById(R.id.bt_salvar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Salvar();
            }
        });


        // fetchCountries and CarregarClassification only set their flags. Dynamic dropdowns 1 and
        // 2 are requested with parent 0, which picks the request form without a parent id.
        fetchCountries();
        CarregarClassification();
        CarregarStates();
        loadGenders();

        fetchDynamicDropbox(1,0);
        fetchDynamicDropbox(2,0);

        // Runs after the loaders are started and only changes visibility, so requests still in
        // flight are unaffected.
        configure();

    }

    /**
     * Looks up every fieldset container. It must run before configure and before the country
     * listener can fire, since both call setVisibility on these fields.
     */
    void fieldSetConstructor()
    {
        fieldsetEmail = (LinearLayout) findViewById(R.id.fieldset_email);
        fieldsetCpf = (LinearLayout) findViewById(R.id.fieldset_cpf);

        fieldsetAttr1 = (LinearLayout) findViewById(R.id.fieldset_attr1);
        fieldsetAttr2 = (LinearLayout) findViewById(R.id.fieldset_attr2);
        fieldsetAttr3 = (LinearLayout) findViewById(R.id.fieldset_attr3);

        fieldsetGender = (LinearLayout) findViewById(R.id.fieldset_gender);
        fieldsetClassification = (LinearLayout) findViewById(R.id.fieldset_classification);
        fieldsetCompany = (LinearLayout) findViewById(R.id.fieldset_company);
        fieldsetRole = (LinearLayout) findViewById(R.id.fieldset_role);
        fieldsetSite = (LinearLayout) findViewById(R.id.fieldset_site);
        fieldsetPhone = (LinearLayout) findViewById(R.id.fieldset_phone);
        fieldsetBirthday = (LinearLayout) findViewById(R.id.fieldset_birthday);

        fieldsetCountry = (LinearLayout) findViewById(R.id.fieldset_country);
        fieldsetState = (LinearLayout) findViewById(R.id.fieldset_state);
        fieldsetCity = (LinearLayout) findViewById(R.id.fieldset_city);
        fieldsetQuestion = (LinearLayout) findViewById(R.id.fieldset_question);
        fieldsetDescription = (LinearLayout) findViewById(R.id.fieldset_description);

        fieldsetDropbox1 = (LinearLayout) findViewById(R.id.fieldset_droppbox_1);
        fieldsetDropbox2 = (LinearLayout) findViewById(R.id.fieldset_droppbox_2);
        fieldsetDropbox3 = (LinearLayout) findViewById(R.id.fieldset_droppbox_3);

        fieldsetPassword = (LinearLayout) findViewById(R.id.fieldset_password);
    }

    /**
     * Hides a fixed set of sections for this screen. Sections not listed here, such as CPF,
     * company, phone, gender and dropdowns 1 and 2, keep the layout's visibility, and the country
     * listener can still toggle state and city.
     */
    private void configure()
    {
        fieldsetEmail.setVisibility(View.GONE);
        fieldsetPassword.setVisibility(View.GONE);
        fieldsetRole.setVisibility(View.GONE);
        fieldsetSite.setVisibility(View.GONE);
        fieldsetBirthday.setVisibility(View.GONE);
        fieldsetCountry.setVisibility(View.GONE);
        fieldsetDescription.setVisibility(View.GONE);
        fieldsetClassification.setVisibility(View.GONE);
        fieldsetBirthday.setVisibility(View.GONE);
        fieldsetQuestion.setVisibility(View.GONE);
        fieldsetAttr1.setVisibility(View.GONE);
        fieldsetAttr2.setVisibility(View.GONE);
        fieldsetDropbox3.setVisibility(View.GONE);
    }

    /**
     * Selects the entry whose name equals val, which notifies the spinner's listener. The loop
     * does not stop on a match, so with duplicates the last one wins: for names [A, B, A] and val
     * A, position 2 is selected. With no match, the current selection stays.
     */
    void fillDropbox(List<Team> teams, Spinner tb_attr,String val)
    {
        for ( int i=0; i<teams.size(); i++)
        {
            if (teams.get(i).name.equals(val))
            {
                tb_attr.setSelection(i, true);
            }
        }
    }

    /**
     * Built from two constants in ServiceGenerator, so it needs no request and has no loading
     * flag. The user's saved gender is preselected by name.
     */
    private void loadGenders()
    {
        mListGender.add(ServiceGenerator.male);
        mListGender.add(ServiceGenerator.female);

        TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(mListGender, this);
        tb_gender.setAdapter(adapter);
        fillDropbox(mListGender, tb_gender, mUsuario.Gender);
    }

    /**
     * Makes no request. It marks countries as loaded and rechecks the gate.
     */
    void fetchCountries()
    {
        LOADED_COUNTRY = true;
        checkLoading();
    }

    /**
     * Maps a dropdown id to its flag and ignores ids other than 1 to 3. fetchDynamicDropbox sets
     * false when it starts and true on any response or failure.
     */
    void handleDynamicLoaders(int dropBoxId, Boolean status )
    {
        switch ( dropBoxId )
        {
            case  1: LOADED_DROPBOX_1 =   status; break;
            case  2: LOADED_DROPBOX_2 =   status; break;
            case  3: LOADED_DROPBOX_3 =   status; break;
            default: break;
        }
    }

    /**
     * Installs the list as the spinner's adapter, keeps it for Salvar, and preselects the user's
     * matching Attribute value by name. For an unknown id the adapter is created but nothing
     * changes.
     */
    void fillDropBox(int dropBoxId, List<Team> response_list)
    {
        TeamSpinnerAdapter adapter = new TeamSpinnerAdapter( response_list, this);
        switch ( dropBoxId )
        {
            case 1:
                tb_dropbox_1.setAdapter(adapter);
                mDropbox1 = response_list;
                fillDropbox( response_list, tb_dropbox_1, mUsuario.Attribute_1);
                break;
            case 2:
                tb_dropbox_2.setAdapter(adapter);
                mDropbox2 = response_list;
                fillDropbox( response_list, tb_dropbox_2, mUsuario.Attribute_2);
                break;
            case 3:
                tb_dropbox_3.setAdapter(adapter);
                mDropbox3 = response_list;
                fillDropbox( response_list, tb_dropbox_3, mUsuario.Attribute_3);
                break;
            default: break;
        }
    }

    /**
     * Toggles the ll_dropbox_N wrapper, which is separate from the fieldset_droppbox_N containers,
     * so a dropdown with no options disappears.
     */
    void handkeDropboxVisibility( int dropBoxId, Boolean status )
    {
        switch ( dropBoxId )
        {
            case 1:
                if (status) findViewById(R.id.ll_dropbox_1).setVisibility(View.VISIBLE);
                else findViewById(R.id.ll_dropbox_1).setVisibility(View.GONE);
                break;
            case 2:
                if (status) findViewById(R.id.ll_dropbox_2).setVisibility(View.VISIBLE);
                else findViewById(R.id.ll_dropbox_2).setVisibility(View.GONE);
                break;
            case 3:
                if (status) findViewById(R.id.ll_dropbox_3).setVisibility(View.VISIBLE);
                else findViewById(R.id.ll_dropbox_3).setVisibility(View.GONE);
                break;
            default: break;
        }
    }

    /**
     * Requests options for one dropdown, where parentId 0 means no parent filter; the two API
     * calls differ only by that extra argument. Clearing the flag first keeps checkLoading from
     * passing while this request is open.
     */
    void fetchDynamicDropbox( int dropBoxId, int parentId )
    {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        handleDynamicLoaders( dropBoxId, false);

        Usuario_API api = ServiceGenerator.retrofit().create(Usuario_API.class);
        Call<List<Team>> callback = null;

        if ( parentId != 0) callback = api.fetchDynamicDropbox(ServiceGenerator.getHeaders(this), dropBoxId, parentId);
        else                callback = api.fetchDynamicDropbox(ServiceGenerator.getHeaders(this), dropBoxId);

        callback.enqueue(new Callback<List<Team>>()
        {
            @Override
            public void onResponse(Call<List<Team>> call, Response<List<Team>> response)
            {
                // A null body, which Retrofit gives for an unsuccessful response, or an empty list
                // hides the dropdown; otherwise it is shown and filled. Example: a body of three
                // Teams for id 1 shows ll_dropbox_1 and selects the one named like Attribute_1.
                if (response.body() != null && !response.body().isEmpty())
                {
                    handkeDropboxVisibility( dropBoxId, true);
                    fillDropBox( dropBoxId, response.body());
                }
                else
                {
                    handkeDropboxVisibility( dropBoxId, false);
                }

                // The flag is set on every response, then the bar is hidden directly, without
                // waiting for the other loaders.
                handleDynamicLoaders(dropBoxId, true);
                checkLoading();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Team>> call, Throwable t)
            {
                // On failure, the dropdown's visibility is left as it was.
                handleDynamicLoaders(dropBoxId, true);
                checkLoading();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the progress bar only when all seven flags are true; any false flag returns early and
     * leaves the bar as it is. It never shows the bar, so callers that start work show it
     * themselves.
     */
    final void checkLoading()
    {
        if (!LOADED_CLASSIFICATION) return;
        if (!LOADED_CITY)           return;
        if (!LOADED_STATE)          return;
        if (!LOADED_COUNTRY)        return;
        if (!LOADED_DROPBOX_1)      return;
        if (!LOADED_DROPBOX_2)      return;
        if (!LOADED_DROPBOX_3)      return;

        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * Makes no request. It marks classification as loaded and rechecks the gate.
     */
    private void CarregarClassification()
    {
        LOADED_CLASSIFICATION = true;
        checkLoading();
    }

    /**
     * Clears both the state and city flags before the request, because selecting the user's state
     * starts a city request, so the gate waits for that chain. An unsuccessful response leaves the
     * spinner and mListStates unchanged but still sets the flag.
     */
    private void CarregarStates()
    {
        LOADED_STATE = false;
        LOADED_CITY  = false;

        ServiceGenerator.retrofit()
        .create(Usuario_API.class)
        .getStates(ServiceGenerator.getHeaders(this))
        .enqueue(new Callback<List<Team>>()
        {
            @Override
            public void onResponse(Call<List<Team>> call, Response<List<Team>> response)
            {
                if ( response.isSuccessful())
                {
                    TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(response.body(), EditarPerfilActivity.this);
                    tb_states.setAdapter(adapter);

                    mListStates = response.body();

                    // Counts up to the first state whose name equals the user's UF; break stops at
                    // that match. With no match, nothing is selected.
                    int i = 0;

                    for (Team uf : mListStates)
                    {
                        if ( uf.name.equals(mUsuario.UF))
                        {
                            tb_states.setSelection(i, true);
                            break;
                        }

                        i++;
                    }
                }

                LOADED_STATE = true;
                checkLoading();
            }

            @Override public void onFailure(Call<List<Team>> call, Throwable t)
            {
                LOADED_STATE = true;
                checkLoading();
            }
        });
    }

    /**
     * Loads the cities for a state id and preselects the first one named like the user's Cidade.
     * Each call clears LOADED_CITY, so a new state choice holds the gate until its cities arrive,
     * and both outcomes set the flag back to true.
     */
    private void CarregarCities( String state)
    {
        LOADED_CITY = false;

        ServiceGenerator.retrofit()
        .create(Usuario_API.class)
        .getCities(ServiceGenerator.getHeaders(this), state)
        .enqueue(new Callback<List<Team>>()
        {
            @Override
            public void onResponse(Call<List<Team>> call, Response<List<Team>> response)
            {
                if ( response.isSuccessful())
                {
                    TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(response.body(), EditarPerfilActivity.this);
                    tb_cities.setAdapter(adapter);

                    mListCities = response.body();

                    int i=0;

                    for ( Team city : mListCities )
                    {
                        if ( city.name.equals(mUsuario.Cidade))
                        {
                            tb_cities.setSelection(i, true);
                            break;
                        }

                        i++;
                    }
                }

                LOADED_CITY = true;
                checkLoading();
            }

            @Override public void onFailure(Call<List<Team>> call, Throwable t)
            {
                LOADED_CITY = true;
                checkLoading();
            }
        });
    }

    /**
     * Checks every rule without returning early, so both errors can show at once. The result is
     * false when the name is empty, or when the CPF row is visible and its field is empty.
     * Example: visible CPF row, empty CPF and a filled name give false with one error.
     */
    private boolean ValidarCampos()
    {
        boolean cpfValido = true;

        // Verifica CPF
        if (fieldsetCpf.getVisibility() == View.VISIBLE)
        {
            if (tb_cpf.getText().toString().isEmpty())
            {
                tb_cpf.setError("Informe seu CPF completo.");
                cpfValido = false;
            }
        }


        // Verifica nome completo
        if (tb_nome.getText().toString().isEmpty())
        {
            tb_nome.setError("Informe seu nome completo.");
            cpfValido = false;
        }


        return cpfValido;
    }

    /**
     * Nothing is sent when validation fails. The bar shown here is hidden in both callbacks.
     */
    private void Salvar()
    {
        if (ValidarCampos())
        {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

            // Text fields are copied in constructor order. Cidade, UF, gender, avatar and token
            // are filled in afterwards, and the attribute texts can be replaced below by dropdown
            // names.
            final Usuario usuario = new Usuario(
            tb_cpf.getText().toString(),
            tb_nome.getText().toString(),
            tb_empresa.getText().toString(),
            tb_cargo.getText().toString(),
            tb_telefone.getText().toString(),
            null,
            null,
            tb_site.getText().toString(),
            tb_descricao.getText().toString(),
            null,
            tb_birthday.getText().toString(),
            null,
            tb_attribute_1.getText().toString(),
            tb_attribute_2.getText().toString(),
            tb_attribute_3.getText().toString()
            );



            // Reads the name at the spinner's position in the list stored with its adapter. While
            // a list is not loaded or has no selection, the field stays null and is not changed.
            if ( BRAZIL_SELECTED)
                usuario.Cidade = mListCities != null && tb_cities.getSelectedItemPosition() >= 0 ? mListCities.get(tb_cities.getSelectedItemPosition()).name : null;
            else
                usuario.Cidade = "-";

            if ( BRAZIL_SELECTED)
                usuario.UF = mListStates != null && tb_states.getSelectedItemPosition() >= 0 ? mListStates.get(tb_states.getSelectedItemPosition()).name : null;
            else
                usuario.UF = "-";

            // Index into the two-entry gender list built by loadGenders.
            usuario.Gender = mListGender.get(tb_gender.getSelectedItemPosition()).name;
            // When a dropdown list is loaded, its selected name replaces the text field value for
            // the attribute. While the list is null, the text copied above stays.
            if (mDropbox1 != null) if ( mDropbox1.get(tb_dropbox_1.getSelectedItemPosition()).name != null) usuario.Attribute_1 = mDropbox1.get(tb_dropbox_1.getSelectedItemPosition()).name; else usuario.Attribute_1 = null;
            if (mDropbox2 != null) if ( mDropbox2.get(tb_dropbox_2.getSelectedItemPosition()).name != null) usuario.Attribute_2 = mDropbox2.get(tb_dropbox_2.getSelectedItemPosition()).name; else usuario.Attribute_2 = null;

            // Only a newly cropped image is sent, read from its file path and converted to base64.
            // Otherwise Avatar is left as constructed.
            if (mImageUri != null) usuario.Avatar = ImageUtils.ConvertBitmapTo64(mImageUri.getPath());
            // The device's current Firebase instance token is sent with the profile.
            usuario.FirebaseToken = FirebaseInstanceId.getInstance().getToken();

            ServiceGenerator.retrofit(Usuario.class).create(Usuario_API.class).RegisterComplete(ServiceGenerator.getHeaders(this), usuario).enqueue(new Callback<Usuario>()
            {
                @Override
                public void onResponse(Call<Usuario> call, Response<Usuario> response)
                {
                    // On success, the server's returned user, not the one built here, is written
                    // to Firebase and stored as the logged-in user.
                    if (response.isSuccessful())
                    {
                       // Grava as credenciais do usuario no firebase
                        SalvarUserFirebase(response.body());

                        // Salva usuario logado
                        Authentication.setAuthenticated(EditarPerfilActivity.this, response.body());

                        Toast.makeText(EditarPerfilActivity.this, "Seus dados foram atualizados!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Error responses are parsed and shown by ErrorUtils. The bar is hidden
                        // either way.
                        ErrorUtils.parseError(response).ShowErrors(EditarPerfilActivity.this);
                    }

                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<Usuario> call, Throwable t)
                {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);

                    Toast.makeText(getApplicationContext(), "Não foi possivel conectar-se ao servidor \n tente novamente.", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }


    /**
     * Writes the user's credentials, built with the current instance token, to the node
     * 1/users/<Id>/credentials. setValue replaces that node's whole contents. Example: Id 42
     * writes to 1/users/42/credentials.
     */
    private void SalvarUserFirebase(Usuario usuario)
    {
        Firebase ref = new Firebase("https://sample-profile-db.firebaseio.example/");

        UserFirebase userFirebase = UserFirebase.Create(usuario, FirebaseInstanceId.getInstance().getToken());
        Firebase     mUserCreds   = ref.child(String.valueOf(1))
                .child("users")
                .child(String.valueOf(usuario.Id))
                .child("credentials");
        mUserCreds.setValue(userFirebase);
    }



    /**
     * Only the crop request is handled, and a canceled or failed crop keeps the previous preview
     * and mImageUri. On success, both the preview and the Uri that Salvar uploads are updated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK)
            {
                iv_perfil.setImageURI(result.getUri());
                mImageUri = result.getUri();
            }
        }
    }
}
