/*
 * Holds one trial's name and its list of messages, filled by Load from a Firestore query in which
 * each document becomes a TrialMessage named after its document ID. The start, end and named
 * lookups all scan that list by name, so they return null until Load has run. The trial period is
 * only read here.
 */
package lanmelia.ignrando.DB.FireBase;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class Trial {

    public static final String KEY_MESSAGES = "Messages";
    private String name="";
    private Long periodInHours;
    private List<TrialMessage> messages;

    private Trial() {
    }

    public void Load (String name_,QuerySnapshot value){
        name = name_;
        // The existing list is cleared rather than replaced, so a list obtained earlier from
        // getMessages shows the reloaded contents.
        if (messages == null) messages = new ArrayList<>();
        else messages.clear();
        for (DocumentSnapshot doc : value) {
            TrialMessage msg = doc.toObject(TrialMessage.class);
            // The name comes from the document ID, and getMessage matches against it.
            msg.setName(doc.getId());
            messages.add(msg);
        }
    }

    public Long getPeriodInHours() {
        return periodInHours;
    }

    public String getName(){
        return name;
    }


    public TrialMessage getStartMessage()
    {
        return getMessage(TrialMessage.START_MESSAGE);
    }

    public TrialMessage getEndMessage()
    {
        return getMessage(TrialMessage.END_MESSAGE);
    }

    public TrialMessage getMessage(String msgName) {
        if ( messages == null) return null;
        for (TrialMessage tmsg : messages) {
            // Returns the first message whose name equals msgName, or null when none matches.
            if (tmsg.getName().equals(msgName)) {
                return tmsg;
            }
        }
        return null;
    }

    public List<TrialMessage> getMessages() {
        return messages;
    }
}
