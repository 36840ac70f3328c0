package com.valreren.app.model.base;

import java.io.Serializable;

/**
 * One rating an attendee gave to an object (agenda item, speaker...).
 */
public class Rating implements Serializable {

    public String object_id;
    public String object_type;
    public float value;
}
