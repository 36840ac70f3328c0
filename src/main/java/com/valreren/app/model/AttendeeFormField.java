package com.valreren.app.model;

/**
 * One entry of the app's attendee_form_fields (Gson), e.g. {"field_name":"company",
 * "title":"Company","required":true}.
 */
public class AttendeeFormField {

    public String field_name;
    public String title;
    public boolean required;
}
