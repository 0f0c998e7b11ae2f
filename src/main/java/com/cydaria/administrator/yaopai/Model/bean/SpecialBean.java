/*
 * Serializable response with a Success flag, a string Result and an ErrorMsg.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import java.io.Serializable;

public class SpecialBean implements Serializable {
    public boolean Success;
    public String Result;
    public String ErrorMsg;
}
