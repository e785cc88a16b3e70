package com.valdedex.masjidku.model.vaid;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One bank account for infaq transfers; Serializable so it can travel in a Bundle.
 */
public class Item implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    private String bankName;

    @Expose
    private String bankAccountNumber;

    @Expose
    private String bankAccountHolder;

    public String getBankName() {
        return bankName;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getBankAccountHolder() {
        return bankAccountHolder;
    }

}
