package resources;

/** Views of the energy saving tips page. */
public abstract class ViewIds {
    public static int heatingSpinner = se.lanrador.app.extern.R.id.heatingSpinner;
    public static int pavedFrontYardCheckbox = se.lanrador.app.extern.R.id.pavedFrontYardCheckbox;
    public static int pavedBackYardCheckbox = se.lanrador.app.extern.R.id.pavedBackYardCheckbox;
    public static int radonComments = se.lanrador.app.extern.R.id.radonComments;
    public static int exhaustGroup = se.lanrador.app.extern.R.id.exhaustGroup;
    public static int exhaustYes = se.lanrador.app.extern.R.id.exhaustYes;
    public static int waterFilterGroup = se.lanrador.app.extern.R.id.waterFilterGroup;
    public static int waterFilterYes = se.lanrador.app.extern.R.id.waterFilterYes;
    public static int reactiveComments = se.lanrador.app.extern.R.id.reactiveComments;
    public static int sendButton = se.lanrador.app.extern.R.id.sendButton;
}
