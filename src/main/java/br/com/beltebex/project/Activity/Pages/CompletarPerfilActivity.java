/*
 * Profile-completion screen: it binds the form views, fills the name and photo from the
 * authenticated token, and loads states, the dynamic dropboxes and a fixed gender list. Each load
 * has a LOADED_* flag, and checkLoading hides the progress bar only when all seven are true.
 * Choosing a state requests that state's cities, and the Brazil flag decides whether city and
 * state come from those lists or are sent as "-". Saving validates the form, builds a Usuario from
 * the text fields and spinner selections and posts it; on success the token is marked complete and
 * the feed opens.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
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
import br.com.beltebex.project.Utils.UsuarioUtils;

import com.firebase.client.Firebase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CompletarPerfilActivity extends BaseActivity {

    /**
     * Request code for a picked image; onActivityResult matches it to open the cropper on that
     * image, while the edit-photo button opens the cropper directly.
     */
    private static final int SELECT_PICTURE = 55;

    private ImageView iv_perfil;
    private EditText tb_cpf, tb_nome, tb_cargo, tb_empresa, tb_site, tb_telefone, tb_descricao, tb_birthday, tb_password;
    private EditText tb_attribute_1, tb_attribute_2, tb_attribute_3;
    private Spinner tb_states, tb_cities, tb_gender;
    private Spinner tb_dropbox_1, tb_dropbox_2, tb_dropbox_3;
    /**
     * Set only by a successful crop result; saveUser sends a photo only when this is non-null.
     */
    private Uri imageUri;
    LinearLayout fieldsetCpf, fieldsetAttr1, fieldsetAttr2, fieldsetAttr3;
    LinearLayout fieldsetQuestion, fieldsetDescription, fieldsetClassification;
    LinearLayout fieldsetSite, fieldsetPhone, fieldsetBirthday, fieldsetGender, fieldsetPassword;
    LinearLayout fieldsetCompany, fieldsetRole, fieldsetCountry, fieldsetState, fieldsetCity;
    LinearLayout fieldsetDropbox1, fieldsetDropbox2, fieldsetDropbox3;
    Spinner tb_countries, tb_classificacao;

    private List<Team> mListCities;
    List<Team> mListCountries, mListClassification;
    private List<Team> mListStates;
    /**
     * Starts true, so state and city are read from their lists unless the country listener sees a
     * selection other than "Brazil".
     */
    Boolean BRAZIL_SELECTED = true;
    private boolean LOADED_STATE = false;
    /**
     * Starts true because no city request exists before a state is known; fetchStates sets it
     * false, and only a fetchCities callback sets it true again.
     */
    private boolean LOADED_CITY = true;
    boolean LOADED_COUNTRY = false;
    boolean LOADED_CLASSIFICATION = false;
    /**
     * The three dropbox flags start false and become true only through a fetchDynamicDropbox
     * callback for that id; onCreate requests ids 1 and 2.
     */
    private boolean LOADED_DROPBOX_1 = false;
    private boolean LOADED_DROPBOX_2 = false;
    private boolean LOADED_DROPBOX_3 = false;
    /**
     * Kept in step with the dropbox spinners' adapters so saveUser can read the chosen item by
     * position; each stays null until a non-empty list arrives for it.
     */
    private List<Team> mDropbox1, mDropbox2, mDropbox3;

    /**
     * Filled by loadGenders; saveUser indexes it with the gender spinner's position, so its order
     * must match the adapter built from it.
     */
    private List<Team> mListGender = new ArrayList<>();


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_completar_perfil;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and fieldsets are bound before the loaders and configure use them. If fillData
        // calls finish(), onCreate still continues, so the later requests still start.
        constructor();
        fieldSetConstructor();
        fillData();
        loadGenders();
        fetchStates();
        fetchClassification();
        fetchCountries();
        fetchDynamicDropbox(1, 0);
        fetchDynamicDropbox(2, 0);
        configure();
    }

    /**
     * Binds the form views and wires the listeners; the country listener uses fieldsetState and
     * fieldsetCity, which fieldSetConstructor binds right after this.
     */
    void constructor() {
        iv_perfil = findViewById(R.id.iv_perfil);
        tb_cpf = findViewById(R.id.et_cpf);
        tb_nome = findViewById(R.id.et_nome);
        tb_cargo = findViewById(R.id.et_cargo);
        tb_empresa = findViewById(R.id.et_instituicao);
        tb_telefone = findViewById(R.id.et_telefone);
        tb_site = findViewById(R.id.et_site);
        tb_cities = findViewById(R.id.et_cities);
        tb_states = findViewById(R.id.et_states);
        tb_countries = findViewById(R.id.et_country);
        tb_descricao = findViewById(R.id.et_description);
        tb_classificacao = findViewById(R.id.et_classificacao);
        tb_gender = findViewById(R.id.et_gender);
        tb_birthday = findViewById(R.id.et_birthday);
        tb_password = findViewById(R.id.et_password);

        tb_attribute_1 = findViewById(R.id.et_attribute_1);
        tb_attribute_2 = findViewById(R.id.et_attribute_2);
        tb_attribute_3 = findViewById(R.id.et_attribute_3);

        tb_dropbox_1 = findViewById(R.id.et_dropbox_1);
        tb_dropbox_2 = findViewById(R.id.et_dropbox_2);
        tb_dropbox_3 = findViewById(R.id.et_dropbox_3);

        tb_countries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null or empty country list leaves the name empty, which counts as not Brazil
                // and hides state and city; e.g. with [Argentina, Brazil] and position 1 selected
                // they stay visible.
                String selected = "";
                if(mListCountries != null && !mListCountries.isEmpty()){
                    selected = mListCountries.get(position).name;
                }

                if(!selected.equals("Brazil")){
                    BRAZIL_SELECTED = false;
                    fieldsetState.setVisibility(View.GONE);
                    fieldsetCity.setVisibility(View.GONE);
                } else {
                    BRAZIL_SELECTED = true;
                    fieldsetState.setVisibility(View.VISIBLE);
                    fieldsetCity.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tb_states.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mListStates, which shares its body with the adapter; each
                // selection starts a new cities request for that state's id and clears LOADED_CITY
                // until it answers.
                Team uf = mListStates.get(position);
                fetchCities(String.valueOf(uf.id));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Nothing happens on selection; dropbox 1 is read only when saving.
        tb_dropbox_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // do nothing
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        findViewById(R.id.bt_editar_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cropped result comes back through onActivityResult under CropImage's request
                // code.
                CropImage.activity()
                         .setRequestedSize(1000, 1000)
                         .setMinCropResultSize(1000, 1000)
                         .setGuidelines(CropImageView.Guidelines.ON)
                         .start(CompletarPerfilActivity.this);
            }
        });

        findViewById(R.id.bt_salvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUser();
            }
        });
    }

    void fillData() {
        setActionBarTitle("");

        // Without an authenticated token the screen closes before any token field is read.
        if (Authentication.TokenAuthenticated == null) {
            finish();
            return;
        }

        // Only a value containing "http" is loaded as an image; otherwise the layout's default
        // image stays.
        if (Authentication.TokenAuthenticated.Photo != null && Authentication.TokenAuthenticated.Photo.contains("http")) {
            Picasso.with(this)
                    .load(Authentication.TokenAuthenticated.Photo)
                    .placeholder(R.drawable.mask_edit_image)
                    .error(R.drawable.mask_edit_image)
                    .into(iv_perfil);
        }

        tb_nome.setText(Authentication.TokenAuthenticated.Nome);
    }

    /**
     * Requests the user's data with the auth headers and copies name, CPF, company, role, phone
     * and the three attributes into the fields; a null body changes nothing and a transport
     * failure shows a toast.
     */
    private void loadUserByExternalAPI() {
        Usuario_API api = ServiceGenerator.retrofit().create(Usuario_API.class);
        Call<Usuario> call = api.GetUserByExternalAPI(ServiceGenerator.getHeaders(this));
        call.enqueue(new retrofit2.Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                Usuario user = response.body();
                if(user != null){
                    tb_nome.setText(user.Nome);
                    tb_cpf.setText(user.Cpf);
                    tb_empresa.setText(user.Empresa);
                    tb_cargo.setText(user.Cargo);
                    tb_telefone.setText(user.Telefone);

                    tb_attribute_1.setText(user.Attribute_1);
                    tb_attribute_2.setText(user.Attribute_2);
                    tb_attribute_3.setText(user.Attribute_3);
                }
            }

            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {
                Toast.makeText(CompletarPerfilActivity.this, "Erro na requisição dos dados", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds the fieldset containers used by configure, the country listener and ValidarCampos.
     */
    void fieldSetConstructor() {
        fieldsetCpf = findViewById(R.id.fieldset_cpf);
        fieldsetAttr1 = findViewById(R.id.fieldset_attr1);
        fieldsetAttr2 = findViewById(R.id.fieldset_attr2);
        fieldsetAttr3 = findViewById(R.id.fieldset_attr3);

        fieldsetGender = findViewById(R.id.fieldset_gender);
        fieldsetPassword = findViewById(R.id.fieldset_password);

        fieldsetClassification = findViewById(R.id.fieldset_classification);
        fieldsetCompany = findViewById(R.id.fieldset_company);
        fieldsetRole = findViewById(R.id.fieldset_role);
        fieldsetSite = findViewById(R.id.fieldset_site);
        fieldsetPhone = findViewById(R.id.fieldset_phone);
        fieldsetBirthday = findViewById(R.id.fieldset_birthday);
        fieldsetCountry = findViewById(R.id.fieldset_country);
        fieldsetState = findViewById(R.id.fieldset_state);
        fieldsetCity = findViewById(R.id.fieldset_city);
        fieldsetQuestion = findViewById(R.id.fieldset_question);
        fieldsetDescription = findViewById(R.id.fieldset_description);
        fieldsetDropbox1 = findViewById(R.id.fieldset_droppbox_1);
        fieldsetDropbox2 = findViewById(R.id.fieldset_droppbox_2);
        fieldsetDropbox3 = findViewById(R.id.fieldset_droppbox_3);
    }

    /**
     * Hides the fieldsets this screen does not ask for. fieldsetCpf stays visible, so
     * ValidarCampos still requires the CPF; state and city are hidden only by the country
     * listener.
     */
    private void configure() {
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
     * Returns at the first false flag, so the order of the checks does not matter; every load
     * callback sets its own flag before calling this.
     */
    final void checkLoading() {

        if(!LOADED_CLASSIFICATION){
            return;
        }

        if(!LOADED_CITY){
            return;
        }

        if(!LOADED_STATE){
            return;
        }

        if(!LOADED_COUNTRY){
            return;
        }

        if(!LOADED_DROPBOX_1){
            return;
        }

        if(!LOADED_DROPBOX_2){
            return;
        }

        if(!LOADED_DROPBOX_3){
            return;
        }

        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    private void fetchClassification() {
        // No classification request is made here; the flag is set at once so checkLoading does not
        // wait for it.
        LOADED_CLASSIFICATION = true;
        checkLoading();
    }

    private void loadGenders() {
        // Two fixed entries, male then female, taken from ServiceGenerator with no network
        // request.
        mListGender.add(ServiceGenerator.male);
        mListGender.add(ServiceGenerator.female);

        TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(mListGender, this);
        tb_gender.setAdapter(adapter);
    }

    void fetchCountries(){
        // No countries request is made here; the flag is set at once so checkLoading is not
        // blocked.
        LOADED_COUNTRY = true;
        checkLoading();
    }

    /**
     * Maps a dropbox id to its flag; ids other than 1, 2 or 3 change nothing.
     */
    void handleDynamicLoaders(int dropBoxId, Boolean LOADED){
        switch (dropBoxId){
            case 1: LOADED_DROPBOX_1 = LOADED; break;
            case 2: LOADED_DROPBOX_2 = LOADED; break;
            case 3: LOADED_DROPBOX_3 = LOADED; break;
        }
    }

    /**
     * Binds the list to the matching spinner and keeps the same list for saveUser; for an unknown
     * id the adapter is built but not attached.
     */
    void fillDropBox(int dropBoxId, List<Team> list){
        TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(list, this);
        switch (dropBoxId){
            case 1:
                tb_dropbox_1.setAdapter(adapter);
                mDropbox1 = list;
                break;
            case 2:
                tb_dropbox_2.setAdapter(adapter);
                mDropbox2 = list;
                break;
            case 3:
                tb_dropbox_3.setAdapter(adapter);
                mDropbox3 = list;
                break;
        }
    }

    /**
     * Toggles the ll_dropbox_N containers, not the fieldsetDropboxN fields; unknown ids are
     * ignored.
     */
    void handkeDropboxVisibility(int dropBoxId, Boolean visible){
        switch (dropBoxId){
            case 1:
                if(visible) findViewById(R.id.ll_dropbox_1).setVisibility(View.VISIBLE);
                else findViewById(R.id.ll_dropbox_1).setVisibility(View.GONE);
                break;
            case 2:
                if(visible) findViewById(R.id.ll_dropbox_2).setVisibility(View.VISIBLE);
                else findViewById(R.id.ll_dropbox_2).setVisibility(View.GONE);
                break;
            case 3:
                if(visible) findViewById(R.id.ll_dropbox_3).setVisibility(View.VISIBLE);
                else findViewById(R.id.ll_dropbox_3).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Loads options for dropbox dropBoxId, passing parentId to the API only when it is not 0. The
     * flag is cleared first so checkLoading waits for this reply.
     */
    void fetchDynamicDropbox(int dropBoxId, int parentId){
        // Inicialmente desativo enquanto não faço a busca.
        handleDynamicLoaders(dropBoxId, false);

        Usuario_API api = ServiceGenerator.retrofit().create(Usuario_API.class);
        Call<List<Team>> call = parentId != 0 ?
                api.fetchDynamicDropbox(ServiceGenerator.getHeaders(this), dropBoxId , parentId) :
                api.fetchDynamicDropbox(ServiceGenerator.getHeaders(this), dropBoxId);

        call.enqueue(new retrofit2.Callback<List<Team>>() {
            @Override
            public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {

               // A non-empty body shows and fills the dropbox; a null or empty one hides it and
               // leaves its list field as it was. Example: two items for id 2 show ll_dropbox_2
               // and set mDropbox2.
               if(response.body() != null && !response.body().isEmpty()){

                   // Tratar visibilidade
                   handkeDropboxVisibility(dropBoxId, true);

                   // Preencher o dropbox com os itens recebidos
                   fillDropBox(dropBoxId, response.body());

               } else {
                   // Tratar visibilidade
                   handkeDropboxVisibility(dropBoxId, false);
               }

                // Tratar BOOLEAN adapter carregado.
                handleDynamicLoaders(dropBoxId, true);

                // Verificar se tudo acabou
                checkLoading();

                // The bar is hidden here directly, whatever checkLoading decided, so this reply
                // alone ends the loading display.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Team>> call, Throwable t) {

                // Tratar BOOLEAN adapter carregado.
                handleDynamicLoaders(dropBoxId, true);

                // Verificar se tudo acabou
                checkLoading();

                // On failure the dropbox keeps its current visibility and list, and the bar is
                // hidden in the same way.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    private void fetchStates() {
        // Both flags are cleared. LOADED_CITY returns to true only through a fetchCities callback,
        // so checkLoading also waits for a city request from the loop below or the state listener.
        LOADED_CITY = false;
        LOADED_STATE = false;

        Usuario_API api = ServiceGenerator.retrofit().create(Usuario_API.class);
        Call<List<Team>> call = api.getStates(ServiceGenerator.getHeaders(this));

        call.enqueue(new retrofit2.Callback<List<Team>>() {
            @Override
            public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
                if (response.isSuccessful()) {
                    // The adapter and mListStates come from the same body, so spinner positions
                    // index the list.
                    TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(response.body(), CompletarPerfilActivity.this);
                    tb_states.setAdapter(adapter);

                    mListStates = response.body();
                    // Selects each state with an empty name and requests its cities. With several
                    // matches the last stays selected and one request starts per match; with none,
                    // this loop starts no request.
                    for (int i = 0; i < mListStates.size(); i++) {
                        if (mListStates.get(i).name.equals("")) {
                            tb_states.setSelection(i);
                            Team uf = mListStates.get(i);
                            fetchCities(String.valueOf(uf.id));
                        }
                    }
                }
                // Set on any reply, successful or not, so a server error does not block
                // checkLoading.
                LOADED_STATE = true;
                checkLoading();
            }

            @Override
            public void onFailure(Call<List<Team>> call, Throwable t) {
                LOADED_STATE = true;
                checkLoading();
            }
        });
    }

    /**
     * Requests the cities for state id uf and binds them to tb_cities and mListCities; each call
     * clears LOADED_CITY until its own reply arrives.
     */
    private void fetchCities(String uf) {

        LOADED_CITY = false;

        Usuario_API api = ServiceGenerator.retrofit().create(Usuario_API.class);
        Call<List<Team>> call = api.getCities(ServiceGenerator.getHeaders(this), uf);
        call.enqueue(new retrofit2.Callback<List<Team>>() {
            @Override
            public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
                if (response.isSuccessful()) {

                    TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(response.body(), CompletarPerfilActivity.this);
                    tb_cities.setAdapter(adapter);

                    mListCities = response.body();

                    // Leaves the last empty-named city selected; e.g. matches at 0 and 4 end at
                    // position 4, and with no match the spinner keeps its default.
                    for (int i = 0; i < mListCities.size(); i++) {
                        if (mListCities.get(i).name.equals("")) {
                            tb_cities.setSelection(i);
                        }
                    }
                }
                LOADED_CITY = true;
                checkLoading();
                // Hidden here even if other flags are still false.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Team>> call, Throwable t) {
                LOADED_CITY = true;
                checkLoading();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stops when validation fails. Otherwise it fills the Usuario from the text fields, then
     * replaces the constructor's null city, state and gender and, where a dropbox list is loaded,
     * the typed attributes.
     */
    private void saveUser() {

        if (!ValidarCampos())
            return;

        String photo = null;
        // The cropped image, if any, is sent, replacing the account's photo.
        if (imageUri != null)
            photo = ImageUtils.ConvertBitmapTo64(imageUri.getPath());

        Usuario user = new Usuario(
                tb_cpf.getText().toString(),
                tb_nome.getText().toString(),
                tb_empresa.getText().toString(),
                tb_cargo.getText().toString(),
                tb_telefone.getText().toString(),
                null, // cidade
                null, // UF
                tb_site.getText().toString(),
                tb_descricao.getText().toString(),
                photo,
                tb_birthday.getText().toString(),
                null,  // Gender
                tb_attribute_1.getText().toString(),
                tb_attribute_2.getText().toString(),
                tb_attribute_3.getText().toString()
        );
        // No password is sent from this screen.
        user.Senha = null;

        // In Brazil mode the name comes from the list and its selection. If the city or state
        // request failed or has not returned, the field stays null and is not sent.
        if(BRAZIL_SELECTED)
            user.Cidade = mListCities != null && tb_cities.getSelectedItemPosition() >= 0 ? mListCities.get(tb_cities.getSelectedItemPosition()).name : null;
        else
            user.Cidade = "-";

        // In Brazil mode the state name comes from mListStates at the spinner's position; no list
        // or no selection (position -1) sends null, and other countries send "-".
        if(BRAZIL_SELECTED)
            user.UF = mListStates != null && tb_states.getSelectedItemPosition() >= 0 ? mListStates.get(tb_states.getSelectedItemPosition()).name : null;
        else
            user.UF = "-";

        // The gender name is read by the spinner position from mListGender, which the gender
        // adapter shares.
        user.Gender = mListGender.get(tb_gender.getSelectedItemPosition()).name;


        // Once dropbox 1 has a list, its selected name replaces the text from tb_attribute_1, and
        // a null name sends null; with no list the typed value stays.
        if(mDropbox1 != null){
            if (mDropbox1.get(tb_dropbox_1.getSelectedItemPosition()).name != null) {
                user.Attribute_1 = mDropbox1.get(tb_dropbox_1.getSelectedItemPosition()).name;
            } else {
                user.Attribute_1 = null;
            }
        }

        // Same rule for dropbox 2; dropbox 3 is never read here, so Attribute_3 always comes from
        // its text field.
        if(mDropbox2 != null){
            if (mDropbox2.get(tb_dropbox_2.getSelectedItemPosition()).name != null) {
                user.Attribute_2 = mDropbox2.get(tb_dropbox_2.getSelectedItemPosition()).name;
            } else {
                user.Attribute_2 = null;
            }
        }

        // The device's current messaging token is sent with the profile.
        user.FirebaseToken = FirebaseInstanceId.getInstance().getToken();

        (ServiceGenerator.retrofit(Usuario.class)).create(Usuario_API.class).RegisterComplete(ServiceGenerator.getHeaders(getBaseContext()), user).enqueue(new retrofit2.Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {

                // CadastroCompleto is set on the current token and saved before the token is
                // replaced with the response body. The feed then opens with NEW_TASK and
                // CLEAR_TOP, and this screen finishes.
                if (response.isSuccessful()) {

                    // Atualizar para usuario completo
                    Authentication.TokenAuthenticated.CadastroCompleto = true;
                    UsuarioUtils.setUsuarioAutenticado(getBaseContext(), Authentication.TokenAuthenticated);

                    // Atualizar Dados do Usuario
                    Authentication.setAuthenticated(CompletarPerfilActivity.this, response.body());

                    Intent intent = new Intent(getApplicationContext(), FeedActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                } else {
                    // Error responses are parsed and shown on this screen, and the form stays open
                    // for another try.
                    ErrorUtils.parseError(response).ShowErrors(CompletarPerfilActivity.this);
                }

                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Não foi possivel conectar-se ao servidor \n tente novamente.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes a UserFirebase built from the user and messaging token to 1 / users / <user id> /
     * credentials under the database root, replacing any value there.
     */
    private void SalvarUserFirebase(Usuario user) {
        Firebase myFirebaseRef = new Firebase("https://app-database.example/");
        UserFirebase firebaseUser = UserFirebase.Create(user, FirebaseInstanceId.getInstance().getToken());

        myFirebaseRef
                .child(String.valueOf(1))
                .child("users")
                .child(String.valueOf(user.Id))
                .child("credentials")
                .setValue(firebaseUser);
    }

    /**
     * Checks every rule without stopping early, so the CPF and name errors can both show; the CPF
     * is required only while its fieldset is visible.
     */
    private boolean ValidarCampos() {

        boolean isValid = true;

        if (fieldsetCpf.getVisibility() == View.VISIBLE && tb_cpf.getText().toString().isEmpty()) {
            isValid = false;
            tb_cpf.setError("Informe seu CPF completo.");
        }

        if (tb_nome.getText().toString().isEmpty()) {
            isValid = false;
            tb_nome.setError("Informe seu nome completo.");
        }

        return isValid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A picked image goes to the cropper with a 200×200 minimum, and its result returns
        // through the crop branch below.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK)
        {
            CropImage.activity(data.getData())
                    .setRequestedSize(1000, 1000)
                    .setMinCropResultSize(200, 200)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }

        // A successful crop stores the URI for saveUser and previews it; a cancelled crop leaves
        // any earlier choice in place.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                imageUri = result.getUri();
                iv_perfil.setImageURI(imageUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up navigation logs out: it starts the login screen, clears the session and closes this
        // screen, then still passes the item to the base handler.
        if (id == android.R.id.home) {
            startActivity(new Intent(this, LoginActivity.class));
            UsuarioUtils.Logout(this);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
