package br.com.beltebex.project.Activity.Pages;

/**
 * The drawer's "about" item (function 12): the event's about text, as AboutEventActivity shows it.
 */
public class AboutActivity extends AboutEventActivity {
}
