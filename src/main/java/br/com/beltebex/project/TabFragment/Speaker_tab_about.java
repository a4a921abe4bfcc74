/*
 * Shows a speaker's name, company and résumé. The Palestrante travels in the argument bundle from
 * newInstance to onCreate. onCreateView fills the three labels through setTexto, and then
 * hideLabels hides the company and description blocks, each with its caption, when the matching
 * field is null or empty.
 */
package br.com.beltebex.project.TabFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.beltebex.project.Classes.Palestrante;
import br.com.beltebex.project.R;

public class Speaker_tab_about extends Fragment {
    private Palestrante mPalestrante;
    private TextView tv_nome, tv_descricao, tv_empresa;
    private View vw;

    public Speaker_tab_about() {

    }

    public static Speaker_tab_about newInstance(Palestrante palestrante) {
        Speaker_tab_about fragment = new Speaker_tab_about();
        Bundle b = new Bundle();
        b.putSerializable("Palestrante", palestrante);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This line needs an argument bundle, so the fragment has to be created through
        // newInstance.
        mPalestrante = (Palestrante) getArguments().getSerializable("Palestrante");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vw = inflater.inflate(R.layout.tab_fragment_speaker_about, container, false);

        tv_nome = (TextView)vw.findViewById(R.id.tv_nome);
        tv_empresa = (TextView)vw.findViewById(R.id.tv_empresa);
        tv_descricao = (TextView)vw.findViewById(R.id.tv_descricao);

        setTexto(tv_nome, mPalestrante.Nome);
        setTexto(tv_empresa, mPalestrante.Empresa);
        setTexto(tv_descricao, mPalestrante.Curriculo);

        hideLabels();

        return vw;
    }

    /**
     * Only the company and description blocks can be hidden. The name row always shows and keeps
     * its layout text when Nome is empty.
     */
    private void hideLabels(){
        if(mPalestrante.Curriculo == null || mPalestrante.Curriculo.isEmpty()){
            vw.findViewById(R.id.descricao).setVisibility(View.GONE);
            tv_descricao.setVisibility(View.GONE);
        }

        if(mPalestrante.Empresa == null || mPalestrante.Empresa.isEmpty()){
            vw.findViewById(R.id.label_company).setVisibility(View.GONE);
            tv_empresa.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty value leaves the label as laid out. Otherwise the text is set and colored
     * gray6666.
     */
    private void setTexto(TextView label, String value){
        if(value != null && !value.isEmpty()){
            label.setText(value);
            label.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray6666));
        }
    }

}
