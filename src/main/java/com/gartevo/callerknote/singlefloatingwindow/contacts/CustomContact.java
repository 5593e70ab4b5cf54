/*
 * Holds a contact's name, primary number and type, all set by the constructor, which leaves the
 * second and third numbers null.
 */
package com.gartevo.callerknote.singlefloatingwindow.contacts;

public class CustomContact {
    public String name;
    public String phoneNumber;
    public String type;
    String phoneNumber2;
    String phoneNumber3;

    public CustomContact(String name, String number,String type) {
        this.name=name;
        this.phoneNumber=number;
        this.type=type;
    }
}
