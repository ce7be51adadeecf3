package net.ixtaren.requests;

/**
 * The person that /people/{id} is asked for; the id goes into the path.
 */
public class GetPersonReq {

    /**
     * Has no SerializedName name and stays null until setPersonID is called.
     */
    public String mPersonID;

    public void setPersonID(String personID) {
        mPersonID = personID;
    }
}
