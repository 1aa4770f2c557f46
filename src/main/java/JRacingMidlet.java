/*
 * Runs the game's menus and hands each race to a RaceCanvas. commandAction dispatches on the text
 * of the chosen list entry: it starts a race, opens the single-race list or the help form, or
 * quits. Each screen builder records menuState, so the Exit command knows whether to quit or to
 * return to the main menu. Track and car images are loaded once in the constructor, and every
 * RaceCanvas reads them through the public fields. When a race ends, the canvas stores raceResult
 * and calls showRaceResult, which advances or resets championshipRace and shows an alert before a
 * fresh main menu.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class JRacingMidlet extends MIDlet
    implements CommandListener  {    
    private Display display;
    /** menu definition **/
    private List menuList;	
    private ChoiceGroup choiceGroup;
    private Command exitCommand;

    // 0: undef, 1: main, 2: about, 3: single race menu
    int menuState = 0;
    
    /**
     * Written by RaceCanvas when the player finishes: 1 for a win, 2 for a loss. showRaceResult
     * treats any value other than 1 as a loss.
     */
    public int raceResult = 0;
    
    boolean championshipMode = false; // false: singlerace
    /**
     * Index of the next championship track. showRaceResult keeps it in 0..4, and it is passed to
     * RaceCanvas as the track number.
     */
    int championshipRace = 0;
    byte opponentCount = 3; 
    
    private RaceCanvas raceCanvas;
    
    public Image trackImage;
    public Image carImage;
        
    
    public JRacingMidlet() {
        display = Display.getDisplay(this);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        // If a load throws, the exception is swallowed and that image stays null. When the track
        // image fails, the car image is never loaded either.
        try {
             trackImage = Image.createImage("/opti_track_spr_small.png");
             System.gc();                                       
            carImage = Image.createImage("/car_sprites_2.png");
             System.gc();
        } catch (Exception e) {            
        }             
    }
    
    public void startApp() {  
        display.setCurrent(buildMainMenu());
    }
    
    public void pauseApp() {
        
    }
    
    public void destroyApp(boolean unconditional) {
    }
    
    public void commandAction(Command aCommand, Displayable aDisplayable) {
        // The main menu and the single-race list are both IMPLICIT lists stored in menuList, so
        // this one branch serves both. It matches the entry text, which must equal the labels
        // built in buildMainMenu and showSingleRaceMenu.
        if (aCommand == List.SELECT_COMMAND) {
            String selection = menuList.getString(menuList.getSelectedIndex());
            // Next Race and Championship start the same championshipRace track. buildMainMenu
            // shows only one of the two labels, chosen by whether championshipRace is above 0.
            if (selection.equals("Next Race")) {
                System.gc();
                championshipMode = true;
                raceCanvas = new RaceCanvas(championshipRace, opponentCount, this);                
                display.setCurrent(raceCanvas);
            }
            else if (selection.equals("Championship")) {
                System.gc();                
                championshipMode = true;                
                raceCanvas = new RaceCanvas(championshipRace, opponentCount, this);
                display.setCurrent(raceCanvas);
            }
            else if (selection.equals("Single Race")) {
                championshipMode = false;                
                showSingleRaceMenu();
            }
            else if (selection.equals("Race 1")) {
                // Single races use a fixed track index 0..4 and keep championshipMode false, so
                // their result never changes championship progress.
                display.setCurrent(new RaceCanvas(0, opponentCount, this));
            }
            else if (selection.equals("Race 2")) {
                display.setCurrent(new RaceCanvas(1, opponentCount, this));
            }
            else if (selection.equals("Race 3")) {
                display.setCurrent(new RaceCanvas(2, opponentCount, this));
            }
            else if (selection.equals("Race 4")) {
                display.setCurrent(new RaceCanvas(3, opponentCount, this));
            }
            else if (selection.equals("Race 5")) {
                display.setCurrent(new RaceCanvas(4, opponentCount, this));
            }   
            else if (selection.equals("Help")) {
                showAbout();
            }
            else if (selection.equals("Esci")) {
                destroyApp(false);
                notifyDestroyed();
            }
            
            selection = null;            
            System.gc();
        }
        
        else if (aCommand == exitCommand) {
            // menuState 1 means the main menu is showing, so Exit quits. From the help form (2) or
            // the race list (3), it rebuilds the main menu instead.
            if (menuState == 1) {            
                destroyApp(false);                        
                notifyDestroyed();
            }
            else { // other states return to the main menu
                display.setCurrent( buildMainMenu() );
            }
        }
    }
    
    /** Construct the main menu as a List */
    private Displayable buildMainMenu() {
        menuState = 1;
        String firstEntry = "";        

        // For example, after winning the first championship race championshipRace is 1, and the
        // first entry reads Next Race.
        if (championshipRace > 0)
            firstEntry = "Next Race";
        else 
            firstEntry = "Championship";
        
        String[] elementi = {firstEntry,"Single Race","Help","Esci"};        
       
        menuList = new List("JRacing - games.example", List.IMPLICIT, elementi, null);
        menuList.addCommand(exitCommand);
        menuList.setCommandListener(this);
        
        elementi = null;
        
        return menuList;
    }
    
    public void showSingleRaceMenu() {
        menuState = 3;
        
        String[] elementi = {"Race 1","Race 2","Race 3","Race 4","Race 5"};       
        menuList = new List("Single Race", List.IMPLICIT, elementi, null);
        
        elementi = null;
        
        menuList.addCommand(exitCommand);
        menuList.setCommandListener(this);
        display.setCurrent(menuList);
    }
    
    /** Construct a form to show the applet's description */    
    private void showAbout() {
        menuState = 2;
        Form aForm = new Form("About JRacing");
        aForm.append(new StringItem("", "JRacing \nCerca di vincere tutte le gare del campionato o allenati alle signole prove"));
        aForm.addCommand(exitCommand);
        aForm.setCommandListener(this);
        display.setCurrent(aForm);    
        
        aForm = null;
                
        System.gc();
    }

    /**
     * Called by RaceCanvas after the finished race's banner has been drawn for more than eight
     * refreshes. By then raceResult holds that race's outcome.
     */
    public void showRaceResult() {
        raceCanvas = null;        
        System.gc();
        
        String resultMessage = "";
        AlertType resultType;

        // Trace: a win at index 2 moves championshipRace to 3, so the next menu offers Next Race.
        // A win at index 4 ends the championship and resets it to 0.
        if (championshipMode) {
            
            // se il giocaore vince e siamo all'ultima gara
            if (raceResult == 1 && championshipRace==4) {
                resultMessage = "Complimenti!\n hai vinto la gara";
                resultType = AlertType.CONFIRMATION;
                
                championshipRace = 0;
            }
            
            // altrimenti se il giocatore vince accumula un nuovo livello (gara)
            else if (raceResult == 1) {            
                resultMessage = "Complimenti!\n hai vinto la gara";
                resultType = AlertType.CONFIRMATION;
                
                // raggiunto l'ultimo livello (gara) il giocatore e' bloccato
                if (championshipRace < 4)
                    championshipRace++;
            }
            // se perde resetta alla prima gara
            else {
                // Any loss, including one on the final track, sends the championship back to track
                // 0.
                resultMessage = "Hai perso la gara, riprova";
                resultType = AlertType.ERROR;
                
                championshipRace = 0;
            }            
        }
        
        // singole veloci corse
        else {
            if (raceResult == 1) {
                resultMessage = "Complimenti, hai vinto la gara";
                resultType = AlertType.CONFIRMATION;                     
            }
            else {
                resultMessage = "Hai perso la gara, riprova";
                resultType = AlertType.ERROR;                     
            }            
        }
        
        System.gc();
        // show the result of the race
        Alert alert = new Alert("", resultMessage , null, resultType);      
        System.gc();
        
        // dopo 2,5 secondi si torna al menu
        alert.setTimeout(2500);
        
        // The alert stays for 2.5 seconds and is then replaced by a newly built main menu, whose
        // first entry reflects the updated championshipRace.
        display.setCurrent(alert, buildMainMenu());
    }
}
