/*
 * Builds a reminder from an Agenda by splitting its date and start time into numeric fields.
 */
package br.com.beltebex.project.POJO;

import br.com.beltebex.project.Classes.Agenda;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotifyAgenda implements Serializable{

    public int id;
    public String title;
    public String subTitle;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;

    public NotifyAgenda(Agenda agenda){

        // Data must be in dd/MM/yyyy form and HorarioInicio in HH:mm. If either fails to parse,
        // the exception is printed and every field keeps its default zero or null.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat hours = new SimpleDateFormat("HH:mm");

        try {

            Date data = format.parse(agenda.Data);
            Date horario = hours.parse(agenda.HorarioInicio);

            this.id = agenda.Id;
            // getYear counts from 1900 and getMonth is zero-based, so a December date gives month
            // 11 and the full four-digit year.
            this.year = data.getYear() + 1900;
            this.month = data.getMonth();
            this.day = data.getDate();
            this.hour = horario.getHours();
            this.minute = horario.getMinutes();
            this.title = "VAI COMEÇAR!!!";
            this.subTitle = agenda.Titulo;

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
