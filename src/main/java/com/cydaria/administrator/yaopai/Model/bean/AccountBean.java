/*
 * Serializable account record with an id, name, sex, a numeric Type and three boolean apply flags,
 * all public fields.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import java.io.Serializable;

public class AccountBean implements Serializable {
    public String Id;
    public String Name;
    public String Sex;
    public int Type;
    public boolean IsPhotographerApply;
    public boolean IsMakeupArtistApply;
    public boolean IsMoteApply;
}
