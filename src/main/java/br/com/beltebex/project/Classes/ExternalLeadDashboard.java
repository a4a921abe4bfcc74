/*
 * Holds the summary Gson maps for a lead dashboard: the user, the latest lead, counts for today
 * and overall, and the partner.
 */
package br.com.beltebex.project.Classes;

import br.com.beltebex.project.POJO.Last_lead;
import br.com.beltebex.project.POJO.Partner;

import com.google.gson.annotations.SerializedName;

public class ExternalLeadDashboard {
    @SerializedName("user") public Usuario User;
    @SerializedName("last_lead") public Last_lead LastLead;
    /**
     * A missing count reads as 0, the int default.
     */
    @SerializedName("leads_today_count") public int LeadsTodayCount;
    @SerializedName("leads_total_count") public int LeadsTotalCount;
    @SerializedName("partner") public br.com.beltebex.project.POJO.Partner Partner;
}
