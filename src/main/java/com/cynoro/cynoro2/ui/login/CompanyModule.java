package com.cynoro.cynoro2.ui.login;

/**
 * One company of the group login list: its title and id.
 */
public class CompanyModule {

    private String title;
    private String id;

    public CompanyModule(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
