import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Asks for the player's name. OK puts the name and score into the top five, saves them on the
 * phone, sends them to the score server when the player said Yes, and quits the MIDlet.
 */
public class ScoreEntryForm extends Form implements CommandListener {
    /**
     * The top five as loadTopScores parses them, or null when nothing is saved.
     */
    static String savedData;
    boolean submit;
    int score;
    XMAS_N40 owner;
    TextField nameField;

    public ScoreEntryForm(boolean submit, int score, XMAS_N40 owner) {
        super("Save Score");
        this.submit = submit;
        this.score = score;
        this.owner = owner;
        nameField = new TextField("Name", "", 10, TextField.ANY);
        append(nameField);
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
    }

    static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("scores", true);
            if (store.getNumRecords() > 0) {
                savedData = new String(store.getRecord(1));
            }
            store.closeRecordStore();
        }
        catch (Exception exception) {
            System.out.println(exception);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        String name = nameField.getString();
        // Highest first: the new entry goes above the first lower score or into the first empty
        // slot, and the lowest falls off.
        for (int i = 0; i < 5; i++) {
            if (owner.topNames[i] == null || owner.topNames[i].equals("") || score > owner.topScores[i]) {
                for (int j = 4; j > i; j--) {
                    owner.topNames[j] = owner.topNames[j - 1];
                    owner.topScores[j] = owner.topScores[j - 1];
                }
                owner.topNames[i] = name;
                owner.topScores[i] = score;
                break;
            }
        }
        String separators = "@/*~^()!#%";
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < 5; i++) {
            data.append(owner.topNames[i] == null ? "" : owner.topNames[i]).append(separators.charAt(2 * i));
            data.append(owner.topScores[i]).append(separators.charAt(2 * i + 1));
        }
        data.append(owner.firstSavedField == null ? "" : owner.firstSavedField).append('&');
        data.append(owner.secondSavedField == null ? "" : owner.secondSavedField).append('$');
        data.append(owner.thirdSavedField == null ? "" : owner.thirdSavedField).append('+');
        savedData = data.toString();
        try {
            byte[] bytes = savedData.getBytes();
            RecordStore store = RecordStore.openRecordStore("scores", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            }
            else {
                store.addRecord(bytes, 0, bytes.length);
            }
            store.closeRecordStore();
        }
        catch (Exception exception) {
            System.out.println(exception);
        }
        if (submit) {
            // One line of name, tab and score, posted to the server that GlobalScoreScreen reads.
            try {
                HttpConnection connection = (HttpConnection) Connector.open(owner.getAppProperty("Score-URL"));
                connection.setRequestMethod(HttpConnection.POST);
                OutputStream out = connection.openOutputStream();
                out.write(new StringBuffer().append(name).append('\t').append(score).append('\n').toString().getBytes());
                out.close();
                connection.getResponseCode();
                connection.close();
            }
            catch (Exception exception) {
                System.out.println(exception);
            }
        }
        owner.quit();
    }
}
