/*
 * Compact record from the API. toExternalLead turns it into an External_Lead, splitting its date
 * string into day/month and hour:minute parts through DateUtils.
 */
package br.com.beltebex.project.POJO;

import br.com.beltebex.project.Classes.External_Lead;
import br.com.beltebex.project.Utils.DateUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class MiniExternalLead {

    @SerializedName("ticket_code")
    public String Code;

    @SerializedName("date")
    public String Date;

    @SerializedName("rate")
    public int Rate;

    @SerializedName("description")
    public String Description;

    /**
     * Every value is read from the argument, not from this instance, so callers pass in the object
     * to convert.
     */
    public External_Lead toExternalLead(MiniExternalLead miniExternalLead)
    {
        External_Lead external_lead = new External_Lead();
        Gson gson = new Gson();

        // If convertDate returns day 05, month 03, hour 14 and minute 30, the result gets Date
        // "05/03" and Hour "14:30".
        String day = DateUtils.convertDate(miniExternalLead.Date, DateUtils.DateType.day);
        String mounth = DateUtils.convertDate(miniExternalLead.Date, DateUtils.DateType.mounth);
        String hours = DateUtils.convertDate(miniExternalLead.Date, DateUtils.DateType.hour);
        String minute = DateUtils.convertDate(miniExternalLead.Date, DateUtils.DateType.minute);

        external_lead.Id = 0;
        // The code string goes through Gson as JSON, and the resulting element is added under
        // "name" in User. Id is fixed at zero.
        external_lead.User.add("name", gson.fromJson(miniExternalLead.Code, JsonElement.class));
        external_lead.Rate = miniExternalLead.Rate;
        external_lead.Description = miniExternalLead.Description;
        external_lead.Date = day + "/" +mounth;
        external_lead.Hour = hours + ":" + minute;

        return external_lead;
    }
}
