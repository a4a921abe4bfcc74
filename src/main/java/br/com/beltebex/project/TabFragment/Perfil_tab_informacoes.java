/*
 * Shows a user's profile details as rows of text. newInstance stores the Usuario in the argument
 * bundle and onCreate reads it back. onCreateView binds the labels and fills each one through
 * setTexto. setTexto overwrites a label and changes its color only when the value is non-empty, so
 * empty fields keep whatever the layout shows. configure then hides five rows whatever their
 * content.
 */
package br.com.beltebex.project.TabFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.R;

public class Perfil_tab_informacoes extends Fragment{
    private Usuario mUsuario;
    private View vw;
    private TextView tb_nome, tb_cargo, tb_empresa, tb_cidade, tb_telefone, tb_email, tb_site, tb_descricao, tb_classification, tb_country;
    private TextView tb_attr1, tb_attr2, tb_attr3;

    public Perfil_tab_informacoes() {}

    public static Perfil_tab_informacoes newInstance(Usuario mUsuario) {
        Perfil_tab_informacoes fragment = new Perfil_tab_informacoes();
        Bundle b = new Bundle();
        b.putSerializable("Usuario", mUsuario);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This line needs an argument bundle, so the fragment has to be created through
        // newInstance.
        mUsuario = (Usuario) getArguments().getSerializable("Usuario");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.tab_fragment_informacoes, container, false);

        tb_nome = (TextView)vw.findViewById(R.id.tv_nome);
        tb_cargo = (TextView) vw.findViewById(R.id.tv_cargo);
        tb_empresa = (TextView) vw.findViewById(R.id.tv_empresa);
        tb_cidade = (TextView) vw.findViewById(R.id.tv_cidade);
        tb_telefone = (TextView) vw.findViewById(R.id.tv_telefone);
        tb_email = (TextView) vw.findViewById(R.id.tv_email);
        tb_site = (TextView) vw.findViewById(R.id.tv_site);
        tb_descricao = (TextView) vw.findViewById(R.id.tv_descricao);
        tb_classification = (TextView) vw.findViewById(R.id.tv_classification);
        tb_country = (TextView) vw.findViewById(R.id.tv_country);
        tb_attr1 = (TextView) vw.findViewById(R.id.tv_attr1);
        tb_attr2 = (TextView) vw.findViewById(R.id.tv_attr2);
        tb_attr3 = (TextView) vw.findViewById(R.id.tv_attr3);

        setTexto(tb_attr1, mUsuario.Attribute_1);
        setTexto(tb_attr2, mUsuario.Attribute_2);
        setTexto(tb_attr3, mUsuario.Attribute_3);

        setTexto(tb_nome, mUsuario.Nome);
        setTexto(tb_cargo, mUsuario.Cargo);
        setTexto(tb_empresa, mUsuario.Empresa);
        // City and state are merged into one string before setTexto decides whether to show
        // anything.
        setTexto(tb_cidade, getCidadeUF(mUsuario.Cidade, mUsuario.UF));
        setTexto(tb_country, mUsuario.Country);
        setTexto(tb_telefone, mUsuario.Telefone);
        setTexto(tb_email, mUsuario.Email);
        setTexto(tb_site, mUsuario.Site);
        setTexto(tb_descricao, mUsuario.Descricao);
        setTexto(tb_classification, mUsuario.user_classification_name);

        configure();

        return vw;
    }

    private void configure(){
        // These rows are hidden even when their fields were filled above, so cargo, site, country,
        // description and classification never appear.
        vw.findViewById(R.id.ll_cargo).setVisibility(View.GONE);
        vw.findViewById(R.id.ll_site).setVisibility(View.GONE);
        vw.findViewById(R.id.ll_country).setVisibility(View.GONE);
        vw.findViewById(R.id.ll_descricao).setVisibility(View.GONE);
        vw.findViewById(R.id.ll_classification).setVisibility(View.GONE);
    }

    /**
     * Joins city and state with " - " when both are non-empty; for example "Campinas" and "SP"
     * give "Campinas - SP". With no city, the state is returned as it is, which can be null or
     * empty; setTexto then leaves the label untouched.
     */
    private String getCidadeUF(String cidade, String uf){
        String result = "";
        if(cidade != null && !cidade.isEmpty()){
            if(uf != null && !uf.isEmpty()){
                result = cidade + " - " + uf;
            }else{
                result = cidade;
            }
        }else{
            result = uf;
        }
        return result;
    }

    /**
     * Null or empty values skip both steps, so the label keeps its layout text and color. Only
     * filled values get the gray6666 color.
     */
    private void setTexto(TextView label, String value){
        if(value != null && !value.isEmpty()){
            label.setText(value);
            label.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray6666));
        }
    }
}
