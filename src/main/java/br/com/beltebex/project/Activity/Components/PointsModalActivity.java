/*
 * Shows a dialog with a title, a points line, a description and an icon chosen by a template. Its
 * single button dismisses the dialog and then runs an optional listener. Text and template come
 * from the constructor or the setters. onCreate inflates the layout, binds the views, and writes
 * the data only when a template was given. Dialog.onCreate runs once per instance, so setter calls
 * made after the dialog was first shown do not reach the views.
 */
package br.com.beltebex.project.Activity.Components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.beltebex.project.R;

public class PointsModalActivity extends Dialog {

    Context context;
    /**
     * Public, but also assigned through setOnClick. It is read only when the button is clicked, so
     * it may be set at any time before that.
     */
    public View.OnClickListener buttonOnCLick;
    private TemplateModal template;

    private TextView title;
    private TextView ticketPoints;
    private TextView description;
    private TextView imageError;
    private ImageView image;
    private Button button;

    private String titleData;
    private String ticketPointsData;
    private String descriptionData;

    public PointsModalActivity(Context context, TemplateModal template, String titleData, String ticketPointsData, String descriptionData) {
        super(context);
        this.template = template;
        this.context = context;
        this.titleData = titleData;
        this.ticketPointsData = ticketPointsData;
        this.descriptionData = descriptionData;
    }

    /**
     * No text is passed, so the text views keep their layout defaults unless the setters are
     * called before the dialog is shown.
     */
    public PointsModalActivity(Context context, TemplateModal template){
        super(context);
        this.template = template;
        this.context = context;
    }

    /**
     * Leaves the template null, which makes onCreate skip fillData entirely: neither the icon nor
     * any text set through the setters is applied.
     */
    public PointsModalActivity(Context context){
        super(context);
        this.context = context;
    }

    public enum TemplateModal{
        trophy,gift,error,info,qrcode,reality,map,polls
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modal_points);
        // Binds the views, so it must follow setContentView, or findViewById would find nothing.
        this.constructor();

        if(template != null){
            this.fillData();
        }
    }

    /**
     * Looks up every view and wires the button. fillData writes into the fields set here.
     */
    private void constructor() {
        title = findViewById(R.id.modal_title);
        ticketPoints = findViewById(R.id.modal_ticket_points);
        description = findViewById(R.id.modal_description);
        imageError = findViewById(R.id.modal_error_image);
        image = findViewById(R.id.modal_image);
        button = findViewById(R.id.modal_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses first, so the caller's listener runs after the dialog has already been
                // dismissed.
                PointsModalActivity.this.dismiss();

                if(buttonOnCLick != null){
                    buttonOnCLick.onClick(v);
                }
            }
        });
    }

    private void fillData() {
        // Null strings are skipped, so the layout's own text stays in place for any value that was
        // never provided.
        if(titleData != null) title.setText(titleData);
        if(ticketPointsData != null) ticketPoints.setText(ticketPointsData);
        if(descriptionData != null) description.setText(descriptionData);


        // template is known to be non-null here, because onCreate calls fillData only in that
        // case.
        switch (template){
            case trophy:
                image.setImageResource(R.drawable.icon_trofeu);
                break;
            case gift:
                image.setImageResource(R.drawable.icon_presente);
                break;
            case error:
                // The error case replaces the main image with the separate error view instead of
                // loading a drawable.
                image.setVisibility(View.GONE);
                imageError.setVisibility(View.VISIBLE);
                break;
            case info:
                image.setImageResource(R.drawable.icon_info);
                break;
            case qrcode:
                image.setImageResource(R.drawable.icon_leitor_qrcode);
                break;
            case reality:
                image.setImageResource(R.drawable.icon_realidade_aumentada);
                break;
            case map:
                image.setImageResource(R.drawable.icon_mapa);
                break;
            case polls:
                image.setImageResource(R.drawable.icon_enquetes);
                break;
        }
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.buttonOnCLick = onClick;
    }

    public void setTitleData(String title) {
        this.titleData = title;
    }

    public void setTicketPointsData(String ticketPoints) {
        this.ticketPointsData = ticketPoints;
    }

    public void setDescriptionData(String description) {
        this.descriptionData = description;
    }
}
