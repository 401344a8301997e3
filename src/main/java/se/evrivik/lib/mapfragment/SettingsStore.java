/*
 * Holds the app's user settings as one shared SettingsPanel instance: the chosen feedback channel,
 * six contact text fields, the notification ring tone and a vibrate flag, each a Setting keyed by
 * its field name. SettingsViewModel keeps the editable copies of these values, filled by
 * loadValues and carried through a Bundle by saveState and restoreState. SettingsPanelBuilder,
 * used through SettingsPresenter, builds the editors in createView from the store and the view
 * model. Its save runs the validation checks and then either shows the problems in a dialog or
 * writes the editor values back into the store. createView must run before save or refresh, since
 * those read the editor fields it assigns, and an editor left null is skipped on save.
 */
package se.evrivik.lib.mapfragment;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import logging.Logger2;
import se.evrivik.lib.mfr.setting.BooleanSetting;
import se.evrivik.lib.mfr.setting.ChoiceSetting;
import se.evrivik.lib.mfr.setting.ChoiceSetting2;
import se.evrivik.lib.mfr.setting.PopupSettingView;
import se.evrivik.lib.mfr.setting.Setting;
import se.evrivik.lib.mfr.setting.SettingListener;
import se.evrivik.lib.mfr.setting.SettingsPanel;
import se.evrivik.lib.mfr.setting.TextSetting;

/**
 * Settings store.
 */
public class SettingsStore
    extends SettingsPanel
{

    /**
     * The possible types of feedback the users can choose from.
     */
    public enum FeedbackType
    {
        /**
         * Declaration order sets the order of values(), which fromName scans; each constant's name
         * is the same text as its key.
         */
        NONE,
        EMAIL,
        PHONE,
        MAIL;

        /**
         * Get a feedback type from a key string.
         *
         * @param key
         *  The key a feedback type.
         *
         * @return The feedback with the given key.
         */
        public static FeedbackType fromName( String key )
        {
            // Matches case-insensitively, so "email" and "Email" both give EMAIL; a null or
            // unknown key matches nothing and ends in the exception rather than a null result.
            for ( FeedbackType type : FeedbackType.values() )
            {
                if ( type.name().equalsIgnoreCase( key ) )
                {
                    return type;
                }
            }
            throw new IllegalArgumentException( "Unknown feedback method: " + key );
        }

        /**
         * Get the feedback type key.
         *
         * @return The key represented by the feedback type as a string.
         */
        public String getKey()
        {
            // Each key is the same text as the constant's name, so fromName(type.getKey()) always
            // returns type.
            switch ( this )
            {
                case NONE:
                    return "NONE";
                case EMAIL:
                    return "EMAIL";
                case PHONE:
                    return "PHONE";
                case MAIL:
                    return "MAIL";
            }
            // Every constant is handled above, so no enum value reaches this line; it lets the
            // method compile without a default branch.
            return null;
        }
    }

    /**
     * The possible fields for user contact information.
     */
    public enum ContactField
    {
        /**
         * These are the values passed to isContactRequired and isFieldRequired, one per contact
         * editor.
         */
        NAME,
        EMAIL,
        PHONE,
        ADDRESS,
        ZIPCODE,
        CITY;

        /**
         * Same lookup rule as FeedbackType.fromName: case-insensitive on the constant name, with
         * IllegalArgumentException for a null or unknown name.
         */
        public static ContactField fromName( String name )
        {
            for ( ContactField field : ContactField.values() )
            {
                if ( field.name().equalsIgnoreCase( name ) )
                {
                    return field;
                }
            }
            throw new IllegalArgumentException( "Unknown contact field: " + name );
        }
    }


    /**
     * Kept as a string because it serves both as the default value of notificationRingtone and as
     * an option key in the ring tone selector. Its place above INSTANCE matters: static fields
     * initialize in text order, so the SettingsStore constructor sees this value already set,
     * while a declaration below INSTANCE would make the constructor read null.
     */
    private static final String defaultRingtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();


    /**
     * Builder for the settings panel view.
     */
    protected static abstract class SettingsPanelBuilder
        implements SettingListener
    {

        /**
         * A simple dialog to inform the user of any problems when saving the settings.
         */
        public static class ValidationProblemsDialog
            extends DialogFragment
        {
            /**
             * Reads the problem list under the same key that save stores it with, and joins the
             * entries with single newlines and no trailing one, so ["A", "B"] becomes "A\nB". The
             * list must be present under that key, and save always puts one there before it shows
             * the dialog.
             */
            private String buildMessage()
            {
                StringBuilder  sb       = new StringBuilder();
                ArrayList< String > problems = getArguments().getStringArrayList(
                    "se.evrivik.lib.mfr.SettingsFragment.validationProblems" );

                for ( String problem : problems )
                {
                    // The separator goes before every entry but the first, so a single problem
                    // gives a message with no newline at all.
                    if ( sb.length() > 0 )
                    {
                        sb.append("\n");
                    }
                    sb.append(problem);
                }

                return sb.toString();
            }

            /**
             * Builds a plain alert with the validation title, the joined problem text and one OK
             * button; its null listener leaves the button with no action beyond closing the
             * dialog.
             */
            @Override
            public Dialog onCreateDialog( Bundle savedInstanceState )
            {
                return new AlertDialog.Builder( getActivity() )
                    .setTitle( ResourceIds.validationTitle )
                    .setMessage( buildMessage() )
                    .setPositiveButton( ResourceIds.okButton, null )
                    .create();
            }
        }


        /**
         * The activity hosting the settings view.
         */
        private final FragmentActivity fragmentActivity;

        /**
         * Flag indicating if the device has a vibration motor.
         */
        private boolean deviceHasVibrator;
        /**
         * Flag indicating if there are any available feedback types.
         */
        private boolean hasFeedbackTypes;
        /**
         * A flag indicating if the application has any enabled contact fields.
         */
        private boolean showContactFields;
        /**
         * Flag indicating if settings for notifications should be displayed.
         */
        private boolean showNotificationFields;

        /**
         * A list of all the feedback types.
         * <p>
         * The feedback types corresponding to the element of this array are defined in the static {@link FeedbackType}
         * class.
         * </p>
         */
        private String[] feedbackTypes;
        /**
         * An optional extra list of labels to replace the default labels corresponding the feedback types.
         */
        private Map feedbackLabels;

        /**
         * View in the dialog for picking the notification ring tone.
         */
        private PopupSettingView ringtonePicker;

        /**
         * Selector for the set of available feedback types.
         */
        protected ChoiceSetting2.RadioView feedbackSelector;
        /**
         * Text editor for the users name.
         */
        protected TextSetting.TextEditor nameInput;
        /**
         * Text editor for the users email address.
         */
        protected TextSetting.TextEditor emailInput;
        /**
         * Text editor for the users phone number.
         */
        protected TextSetting.TextEditor phoneInput;
        /**
         * Text editor for the users postal address.
         */
        protected TextSetting.TextEditor addressInput;
        /**
         * Text editor for the users zip code.
         */
        protected TextSetting.TextEditor zipCodeInput;
        /**
         * Text editor for the users city.
         */
        protected TextSetting.TextEditor cityInput;
        /**
         * Selector for which ring tone to use for notifications.
         */
        protected ChoiceSetting2.RadioView  ringtoneSelector;
        /**
         * Selector for if to vibrate for notifications.
         */
        protected BooleanSetting.BooleanView vibrateInput;


        /**
         * Creates a new instance.
         *
         * @param fragmentActivity
         * The activity hosting the settings view.
         *
         * @param feedbackTypes
         *  List of feedback types.
         *
         * @param feedbackLabels
         *  Optional extra set of labels for the feedback types. <code>null</code> for defaults.
         *
         */
        public SettingsPanelBuilder( FragmentActivity fragmentActivity, String[] feedbackTypes,
                                     Map feedbackLabels, boolean showContactFields,
                                     boolean showNotificationFields )
        {
            // fragmentActivity must be assigned before hasVibrator runs below, because that check
            // asks the activity for the Vibrator service.
            this.fragmentActivity        = fragmentActivity;
            this.feedbackTypes           = feedbackTypes;
            this.feedbackLabels          = feedbackLabels;
            this.showContactFields       = showContactFields;
            this.showNotificationFields  = showNotificationFields;

            // Both flags are fixed here for the builder's lifetime, and createView and save read
            // them to decide which editors exist and which settings get written. An empty array
            // counts the same as null, so no feedback selector is built.
            deviceHasVibrator            = hasVibrator();
            hasFeedbackTypes             = ( feedbackTypes != null ) && ( feedbackTypes.length > 0 );
        }


        /**
         * Create a field for input of contact information.
         *
         * @param field
         *  The field to be created.
         *
         * @param setting
         *  The contact setting to be shown.
         *
         * @param inflater
         *  View inflater to use by the setting.
         *
         * @param parentView
         *  The view to which the setting will be added.
         *
         * @param insertSeparator
         *  Flag indicating if to add a separator to the parent view before adding the contact field view.
         */
        private TextSetting.TextEditor createContactInput( ContactField field, TextSetting setting,
                                                           TextSetting.TextEntry entry,
                                                           LayoutInflater inflater, LinearLayout parentView,
                                                           boolean insertSeparator )
        {
            // Returns null when the field is not required, and save and the check methods treat a
            // null editor as a field that is not shown. The separator is inflated into the same
            // parent first, so it sits above the new editor; the caller sets insertSeparator only
            // once an earlier field produced an editor.
            if ( isFieldRequired( field ) )
            {
                if ( insertSeparator )
                {
                    inflateInto( inflater, parentView );
                }
                return setting.createView( entry, inflater, parentView );
            }
            return null;
        }

        /**
         * Check if the device has a vibration motor.
         *
         * @return <code>true</code> if the device has a vibrator.
         */
        private boolean hasVibrator()
        {
            // A missing Vibrator service and a device without a motor both give false. That keeps
            // the vibrate editor out of createView and the vibrate value out of save.
            Vibrator  vibrator = fragmentActivity.getSystemService( Vibrator.class );

            return ( vibrator != null ) && vibrator.hasVibrator();
        }

        /**
         * Load all available ring tones.
         */
        private void loadRingtones()
        {
            // Options are cleared first so repeated calls do not duplicate entries. Two fixed
            // options always lead the list: the system default notification sound, then the empty
            // string, which is the silent choice.
            ringtoneSelector.clearItems();
            ringtoneSelector.addItem( defaultRingtoneUri, fragmentActivity.getString(
                                ResourceIds.defaultRingtoneName ));
            ringtoneSelector.addItem("", fragmentActivity.getString(ResourceIds.silentRingtoneName ));

            // Only notification sounds are listed, matching the sound these settings apply to.
            RingtoneManager  ringtoneManager = new RingtoneManager( fragmentActivity );

            ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);

            Cursor  cursor = ringtoneManager.getCursor();

            while ( cursor.moveToNext() )
            {
                String id  = cursor.getString( RingtoneManager.ID_COLUMN_INDEX );
                String uri = cursor.getString( RingtoneManager.URI_COLUMN_INDEX );

                String title = cursor.getString( RingtoneManager.TITLE_COLUMN_INDEX );

                Uri  resultUri = Uri.withAppendedPath(Uri.parse(uri), id);

                ringtoneSelector.addItem( resultUri.toString(), title );
            }

            // The cursor is deactivated only after every row has been copied into the selector,
            // because none of its data is read afterwards.
            cursor.deactivate();
        }

        /**
         * Show which ring tone is currently selected in the ring tone picker.
         */
        private void showRingtoneSelector()
        {
            // Looks up the label for the selector's current value and shows it through the summary
            // format string on the picker. This needs both ringtoneSelector and ringtonePicker,
            // and only the branch of createView below API level O sets them.
            String  value = ringtoneSelector.getValue();

            ringtonePicker.setSummary( fragmentActivity.getString( ResourceIds.ringtoneSummaryFormat,
                                                              ringtoneSelector.getLabelForValue( value )));
        }

        @Override
        public void onSettingChanged( Setting.SettingView view )
        {
            // Only changes from the ring tone selector matter here; on such a change the picker
            // summary is redrawn so it names the newly chosen sound.
            if ( view == ringtoneSelector )
            {
                if ( ringtoneSelector != null )
                {
                    showRingtoneSelector();
                }
            }
        }


        /**
         * Check if a contact field is required.
         *
         * @param field
         *  The field to check.
         *
         * @return <code>true</code> if the field is required.
         */
        protected boolean isContactRequired(  ContactField field )
        {
            // Default answer used by collectProblems for every contact field; overriding it
            // changes the required flag passed to each check method.
            return true;
        }

        /**
         * Save the current settings.
         *
         * @param settings
         *  The settings to save.
         *
         * @return <code>true</code> if the settings where successfully saved.
         */
        public boolean save( SettingsStore settings )
        {
            // Validation runs before anything is written, so a failing check leaves the store
            // untouched.
            ArrayList< String >  problems = new ArrayList<>();

            collectProblems( problems );

            // On any problem the method shows the dialog and returns false without writing a
            // single value.
            if ( ! problems.isEmpty() )
            {
                ValidationProblemsDialog  dialog = new ValidationProblemsDialog();
                Bundle arguments  = new Bundle();

                // This key must stay equal to the one buildMessage reads, or the dialog finds no
                // list.
                arguments.putStringArrayList("se.evrivik.lib.mfr.SettingsFragment.validationProblems", problems);
                dialog.setArguments( arguments );
                dialog.show( fragmentActivity.getSupportFragmentManager(), "AppSettingsValidationProblem" );
                return false;
            }

            // feedbackSelector is assigned only when hasFeedbackTypes was true in createView, so
            // this flag guards the read.
            if ( hasFeedbackTypes )
            {
                settings.feedbackType.setValue( feedbackSelector.getValue() );
            }

            // Each contact editor may be null when createContactInput skipped it, so each value is
            // written only if its editor was built; a skipped field keeps its stored value.
            if ( showContactFields )
            {
                if ( nameInput != null )
                {
                    settings.contactName.setValue( nameInput.getText() );
                }
                if ( emailInput != null )
                {
                    settings.contactEmail.setValue( emailInput.getText() );
                }
                if ( phoneInput != null )
                {
                    settings.contactPhone.setValue( phoneInput.getText() );
                }
                if ( addressInput != null )
                {
                    settings.contactAddress.setValue( addressInput.getText() );
                }
                if ( zipCodeInput != null )
                {
                    settings.contactZipCode.setValue( zipCodeInput.getText() );
                }
                if ( cityInput != null )
                {
                    settings.contactCity.setValue( cityInput.getText() );
                }
            }

            // ringtoneSelector is built only below API level O, where the system channel settings
            // do not apply, so from O on nothing is written here. vibrateInput is built under the
            // same condition plus deviceHasVibrator, which is why that check sits inside this one.
            if ( showNotificationFields )
            {
                if ( ringtoneSelector != null )
                {
                    settings.notificationRingtone.setValue( ringtoneSelector.getValue() );

                    if ( deviceHasVibrator )
                    {
                        settings.notificationVibrate.setValue( vibrateInput.isChecked() );
                    }
                }
            }

            // Reaching this point means every check passed and the values of the shown editors are
            // now in the store.
            return true;
        }

        /**
         * Collect the set of problems with the current settings.
         *
         * <p>
         * <b>Note:</b> The error messages returned from this method should be suitable for displaying to a normal user.
         * </p>
         *
         * @param problems
         *  List for collecting any problems with the current settings.
         */
        protected void collectProblems( ArrayList problems )
        {
            // With contact fields hidden no contact editors exist, so no problem can be reported.
            if ( !showContactFields )
            {
                return;
            }

            // Each check adds at most one message, so missing holds between zero and six entries,
            // in the order name, email, phone, address, zip code, city.
            ArrayList< String > missing = new ArrayList<>();

            checkName(      missing, isContactRequired(ContactField.NAME ));
            checkEmail(     missing, isContactRequired(ContactField.EMAIL ));
            checkPhone(     missing, isContactRequired(ContactField.PHONE ));
            checkAddress(   missing, isContactRequired(ContactField.ADDRESS ));
            checkZipCode(   missing, isContactRequired(ContactField.ZIPCODE ));
            checkCity(      missing, isContactRequired(ContactField.CITY ));

            // -1 marks that no template applies. That happens only when missing is empty, and then
            // nothing is added to problems.
            int  template = -1;

            // Picks a format string by how many fields failed; two failures select problemCount2,
            // for example. All failures end up in one combined message rather than one message
            // each.
            switch ( missing.size() )
            {
                case 1:
                {
                    template = ResourceIds.problemCount1;
                    break;
                }
                case 2:
                {
                    template = ResourceIds.problemCount2;
                    break;
                }
                case 3:
                {
                    template = ResourceIds.problemCount3;
                    break;
                }
                case 4:
                {
                    template = ResourceIds.problemCount4;
                    break;
                }
                case 5:
                {
                    template = ResourceIds.problemCount5;
                    break;
                }
                case 6:
                {
                    template = ResourceIds.problemCount6;
                    break;
                }
            }

            if ( template != -1 )
            {
                // Pad the list so that every format argument exists.
                missing.add( null );
                missing.add( null );
                missing.add( null );
                missing.add( null );
                missing.add( null );

                // With one real entry the padded list has six items, so index 5 is the last valid
                // one; with three entries, the values at indexes 3 to 5 are passed as null.
                problems.add( fragmentActivity.getString( template, missing.get( 0 ), missing.get( 1 ),
                    missing.get( 2 ), missing.get( 3 ), missing.get( 4 ), missing.get( 5 ) ) );
            }
        }

        /**
         * Check the address input for validity.
         *
         * @param problems
         *  List for collecting any problems with the current settings.
         */
        protected void checkAddress( ArrayList problems, boolean required )
        {
            // A field whose editor was not built is skipped, so only fields shown on screen can
            // raise a problem.
            if ( addressInput == null )
            {
                return;
            }
            if ( required || !addressInput.isEmpty() )
            {
                return;
            }

            // The message is a ready-to-show resource string, which collectProblems folds into its
            // combined template.
            problems.add( fragmentActivity.getString( ResourceIds.addressRequiredMessage ));
        }

        /**
         * Check the city input for validity.
         *
         * @param problems
         *  List for collecting any problems with the current settings.
         */
        protected void checkCity( ArrayList problems, boolean required )
        {
            if ( cityInput == null )
            {
                return;
            }
            if ( required || !cityInput.isEmpty() )
            {
                return;
            }

            problems.add( fragmentActivity.getString( ResourceIds.cityRequiredMessage ));
        }

        /**
         * Check the e-mail input for validity.
         * <p>
         * <b>Note:</b> The error messages added to the list should be suitable for displaying to a normal user.
         * </p>
         *
         * @param problems
         *  List for collecting any problems with the current settings.
         */
        protected void checkEmail( ArrayList problems, boolean required )
        {
            if ( emailInput == null )
            {
                return;
            }
            if ( required && emailInput.isEmpty() )
            {
                return;
            }
            if ( EMAIL_PATTERN.matcher( emailInput.getText() ).matches() )
            {
                return;
            }
            problems.add( fragmentActivity.getString( ResourceIds.emailInvalidMessage ) );
        }

        /**
         * Check the name input for validity.
         *
         * @param problems
         *  List for collecting any problems with the current settings
         */
        protected void checkName( ArrayList problems, boolean required )
        {
            if ( nameInput == null )
            {
                return;
            }

            if ( required  || !nameInput.isEmpty() )
            {
                return;
            }
            problems.add( fragmentActivity.getString( ResourceIds.nameRequiredMessage ));
        }

        /**
         * Check the phone number input for validity.
         *
         * @param problems
         *  List for collecting any problems with the current settings.
         */
        protected void checkPhone( ArrayList problems, boolean required )
        {
            if ( phoneInput == null )
            {
                return;
            }
            if ( required && phoneInput.isEmpty() )
            {
                return;
            }
            // matches() needs the whole text to consist of digits, spaces, plus signs and hyphens,
            // with at least one such character. "+12 34-56" passes, while "12a" and the empty
            // string fail.
            if ( PHONE_PATTERN.matcher( phoneInput.getText() ).matches() )
            {
                return;
            }
            problems.add( fragmentActivity.getString( ResourceIds.phoneInvalidMessage ) );
        }

        /**
         * Check the ZIP code input for validity.
         *
         * @param problems
         *  List for collecting any problems with the current settings.
         */
        protected void checkZipCode( ArrayList problems, boolean required )
        {
            if ( zipCodeInput == null )
            {
                return;
            }
            if ( required  || !zipCodeInput.isEmpty() )
            {
                return;
            }
            problems.add( fragmentActivity.getString( ResourceIds.zipCodeRequiredMessage ));
        }

        /**
         * Get a label hint suitable for the all feedback fields.
         *
         * @return The label hint string.
         */
        protected String getFeedbackHint()
        {
            // Read from resources on every call, so it follows the current locale; createView sets
            // it on the feedback group label.
            return fragmentActivity.getString( ResourceIds.feedbackHint );
        }

        /**
         * Check if a contact field is required.
         *
         * @param field
         *  The field to check.
         *
         * @return <code>true</code> if the field is required.
         */
        protected boolean isFieldRequired( ContactField field )
        {
            // Only createContactInput uses this, to decide whether an editor is built at all.
            // collectProblems asks isContactRequired instead, so the two can be overridden
            // separately.
            return true;
        }

        /**
         * Called when the settings view is hidden.
         */
        public void onHidden()
        {
        }

        /**
         * Refresh the displayed settings view.
         */
        public void refresh()
        {
            // Without a ring tone selector there is no summary to redraw, as happens from API
            // level O on or with notification fields hidden.
            if ( ringtoneSelector != null )
            {
                showRingtoneSelector();
            }
        }


        /**
         * Create the contact fields.
         *
         * @param settings
         *  The current data model.
         *
         * @param model
         *  The view model for the settings view.
         *
         * @param rootView
         *  The parent view for the settings view.
         *
         * @param inflater
         *  The inflater to use to inflate the view.
         */
        protected void createContactFields( SettingsStore settings, SettingsViewModel model, View rootView,
                                            LayoutInflater inflater )
        {
            // All contact editors go into this one layout, one after another in this fixed order.
            LinearLayout    buttonParent   = rootView.findViewById( ResourceIdsPrimary.contactFieldsLayout );

            nameInput =  createContactInput( ContactField.NAME, settings.contactName,
                    model.contactNameSetting, inflater, buttonParent, false );

            // separatorAdded turns true once any earlier field produced an editor, so a separator
            // precedes every shown field except the first. If name is skipped and email is shown,
            // email gets no separator and phone gets one.
            boolean separatorAdded = nameInput != null;

            emailInput = createContactInput( ContactField.EMAIL, settings.contactEmail,
                    model.contactEmailSetting, inflater, buttonParent, separatorAdded );

            separatorAdded |= emailInput != null;

            phoneInput = createContactInput( ContactField.PHONE, settings.contactPhone,
                    model.contactPhoneSetting, inflater, buttonParent, separatorAdded );

            separatorAdded |= phoneInput != null;

            addressInput = createContactInput( ContactField.ADDRESS, settings.contactAddress,
                    model.contactAddressSetting, inflater, buttonParent, separatorAdded );

            separatorAdded |= addressInput != null;

            zipCodeInput = createContactInput( ContactField.ZIPCODE, settings.contactZipCode,
                    model.contactZipCodeSetting, inflater, buttonParent, separatorAdded );

            separatorAdded |= zipCodeInput != null;

            cityInput = createContactInput( ContactField.CITY, settings.contactCity,
                    model.contactCitySetting, inflater, buttonParent, separatorAdded );
        }

        /**
         * Create the settings view.
         *
         * @param settings
         *  The current data model.
         *
         * @param model
         *  The view model for the settings view.
         *
         * @param rootView
         *  The parent view for the settings view.
         *
         * @param inflater
         *  The inflater to use to inflate the view.
         */
        public void createView( SettingsStore settings, SettingsViewModel model, View rootView,
                                LayoutInflater inflater )
        {
            // Looked up before the branch because the else branch also needs it to hide the empty
            // layout.
            LinearLayout   buttonParent = rootView.findViewById( ResourceIdsPrimary.feedbackTypeLayout );

            if ( hasFeedbackTypes )
            {
                // Options are rebuilt on every view creation, in the order of the feedbackTypes
                // array, so an entry reused after the view is recreated does not gather
                // duplicates.
                model.feedbackTypeSetting.clearEntries();

                for ( String feedbackType : feedbackTypes )
                {
                    String  label = null;

                    // A label from feedbackLabels, keyed by the same type string, wins over the
                    // built-in resource label.
                    if ( feedbackLabels != null )
                    {
                        // Values in feedbackLabels must be Strings; a value of any other type
                        // fails this cast with ClassCastException.
                        label = (String)feedbackLabels.get( feedbackType );
                    }

                    // Keys are compared with equals, so unlike FeedbackType.fromName the match
                    // here is case-sensitive: "EMAIL" becomes an option, while "email" is logged
                    // as unknown and left out.
                    if ( FeedbackType.NONE.getKey().equals( feedbackType ))
                    {
                        if ( label == null )
                        {
                            label = fragmentActivity.getString( ResourceIds.noneFeedbackLabel );
                        }
                        model.feedbackTypeSetting.addItem( FeedbackType.NONE.getKey(), label );
                    }
                    else if ( FeedbackType.EMAIL.getKey().equals( feedbackType ))
                    {
                        if ( label == null )
                        {
                            label = fragmentActivity.getString( ResourceIds.emailFeedbackLabel );
                        }
                        model.feedbackTypeSetting.addItem( FeedbackType.EMAIL.getKey(), label );
                    }
                    else if ( FeedbackType.PHONE.getKey().equals( feedbackType ))
                    {
                        if ( label == null )
                        {
                            label = fragmentActivity.getString( ResourceIds.phoneFeedbackLabel );
                        }
                        model.feedbackTypeSetting.addItem( FeedbackType.PHONE.getKey(), label );
                    }
                    else if ( FeedbackType.MAIL.getKey().equals( feedbackType ))
                    {
                        if ( label == null )
                        {
                            label = fragmentActivity.getString( ResourceIds.mailFeedbackLabel );
                        }
                        model.feedbackTypeSetting.addItem( FeedbackType.MAIL.getKey(), label );
                    }
                    else
                    {
                        Logger2.warn( "Unknown feedback type: " + feedbackType );
                    }
                }

                feedbackSelector = settings.feedbackType.createView( model.feedbackTypeSetting, inflater,
                    buttonParent );

                // The label is optional in the layout, so a missing one is simply skipped.
                TextView labelView = (TextView)rootView.findViewById( ResourceIdsPrimary.feedbackTypeLabel );

                if ( labelView != null )
                {
                    labelView.setText( getFeedbackHint() );
                }
            }
            else
            {
                // With no feedback types both the group label and its layout are hidden; either
                // may be absent from the layout, hence the null checks.
                View groupLabel = rootView.findViewById( ResourceIdsPrimary.feedbackTypeLabel );

                if ( groupLabel != null )
                {
                    groupLabel.setVisibility( View.GONE );
                }

                if ( buttonParent != null )
                {
                    buttonParent.setVisibility( View.GONE );
                }
            }

            if ( showContactFields )
            {
                createContactFields( settings, model, rootView, inflater );
            }
            else
            {
                // Hiding the contact label, the layout and the optional separator removes the
                // whole section. The label and layout are used without a null check, so the layout
                // must contain them.
                LinearLayout   contactParent = rootView.findViewById( ResourceIdsPrimary.contactFieldsLayout );
                rootView.findViewById( ResourceIdsPrimary.contactFieldsLabel ).setVisibility( View.GONE );
                contactParent.setVisibility( View.GONE );

                View separator = rootView.findViewById(ResourceIdsPrimary.contactFieldsSeparator);

                if ( separator != null )
                {
                    separator.setVisibility(View.GONE);
                }
            }

            // buttonParent is reused here for the notification layout used below API level O,
            // while popupParent holds the single button used from O on.
            buttonParent        = rootView.findViewById( ResourceIdsPrimary.notificationSettingsLayout );
            LinearLayout  popupParent  = rootView.findViewById(ResourceIdsPrimary.notificationChannelButton);

            if ( showNotificationFields )
            {
                // From API level O, notification sound and vibration are set per channel in the
                // system settings. The in-app ring tone and vibrate editors are therefore hidden,
                // and the button opens those settings instead.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                {
                    buttonParent.setVisibility(View.GONE);

                    popupParent.setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick( View view )
                            {
                                NotificationManager manager = fragmentActivity.getSystemService(
                                    NotificationManager.class);
                                List<NotificationChannel> channels = manager.getNotificationChannels();
                                Intent intent = new Intent();
                                // With exactly one channel the intent opens that channel's own
                                // page, naming it by id; with none or several it opens the
                                // app-level notification page instead.
                                if (channels.size() == 1)
                                {
                                    intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, fragmentActivity.getPackageName());
                                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channels.get(0).getId());
                                }
                                else
                                {
                                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, fragmentActivity.getPackageName());
                                }
                                fragmentActivity.startActivity(intent);
                            }
                        });
                }
                else
                {
                    popupParent.setVisibility( View.GONE );

                    // The selector must exist before loadRingtones fills its options. The listener
                    // is set so that later choices redraw the picker summary through
                    // onSettingChanged.
                    ringtoneSelector = new ChoiceSetting2.RadioView( model.ringtoneSetting );

                    ringtoneSelector.setListener( this );

                    loadRingtones();
                    // Called only after every option is loaded, with the default ring tone URI as
                    // its argument.
                    ringtoneSelector.ensureValid( defaultRingtoneUri );

                    // The picker shows the selector as a popup row in the notification layout, and
                    // its summary is the text that showRingtoneSelector updates.
                    ringtonePicker = new PopupSettingView();

                    ringtonePicker.attach( inflater, buttonParent, ringtoneSelector );

                    if ( deviceHasVibrator )
                    {
                        // A separator is inflated before the vibrate switch so it sits between the
                        // picker and the switch. Without a vibrator neither is added, and
                        // vibrateInput stays null.
                        inflateInto( inflater, buttonParent );
                        vibrateInput = settings.notificationVibrate.createView( model.vibrateSetting, inflater,
                                                                                buttonParent );
                    }
                }
            }
            else
            {
                // Hiding the label, the layout used below API level O and the button used from O
                // on removes the whole notification section at any API level.
                View groupLabel = rootView.findViewById( ResourceIdsPrimary.notificationSettingsLabel );

                if ( groupLabel != null )
                {
                    groupLabel.setVisibility( View.GONE );
                }

                if ( buttonParent != null )
                {
                    buttonParent.setVisibility( View.GONE );
                }

                if ( popupParent != null )
                {
                    popupParent.setVisibility( View.GONE );
                }
            }
        }
    }


    /**
     * A simple presenter for the settings view.
     */
    public static class SettingsPresenter
        extends SettingsPanelBuilder
    {
        /**
         * Create a new instance.
         *
         * @param feedbackTypes
         *  List of feedback types.
         */
        public SettingsPresenter( FragmentActivity fragmentActivity, String[] feedbackTypes,
                                  Map feedbackLabels, boolean showContactFields,
                                  boolean showNotificationFields )
        {
            // Concrete subclass with no overrides, so it keeps every default: all contact fields
            // required, the resource feedback hint and the built-in checks.
            super( fragmentActivity, feedbackTypes, feedbackLabels, showContactFields, showNotificationFields );
        }
    }


    /**
     * View model for the settings view.
     */
    public static class SettingsViewModel
        extends AndroidViewModel
    {
        /**
         * These entries are what createView builds the editors from; save later copies the
         * editors' values into the store's settings.
         */
        protected final ChoiceSetting2.ChoiceEntry         feedbackTypeSetting;
        protected final TextSetting.TextEntry             contactNameSetting;
        protected final TextSetting.TextEntry             contactEmailSetting;
        protected final TextSetting.TextEntry             contactPhoneSetting;
        protected final TextSetting.TextEntry             contactAddressSetting;
        protected final TextSetting.TextEntry             contactZipCodeSetting;
        protected final TextSetting.TextEntry             contactCitySetting;
        protected final ChoiceSetting2.ChoiceEntry         ringtoneSetting;
        protected final BooleanSetting.BooleanViewModel   vibrateSetting;


        public SettingsViewModel( Application application )
        {
            super( application );

            // The feedback and ring tone entries start with no options; createView and
            // loadRingtones fill them.
            feedbackTypeSetting   = new ChoiceSetting2.ChoiceEntry( application );

            // Input types shape the keyboard of each contact editor: name, address and city
            // capitalize words, phone and zip code get numeric keypads, and email gets the address
            // variant.
            contactNameSetting    = new TextSetting.TextEntry( application, ResourceIds.nameHint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS );

            contactEmailSetting   = new TextSetting.TextEntry( application, ResourceIds.emailHint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
            contactPhoneSetting   = new TextSetting.TextEntry( application, ResourceIds.phoneHint, InputType.TYPE_CLASS_PHONE );
            contactAddressSetting = new TextSetting.TextEntry( application, ResourceIds.addressHint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS );
            contactZipCodeSetting = new TextSetting.TextEntry( application, ResourceIds.zipCodeHint, InputType.TYPE_CLASS_NUMBER );
            contactCitySetting    = new TextSetting.TextEntry( application, ResourceIds.cityHint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS );

            ringtoneSetting      = new ChoiceSetting2.ChoiceEntry( application );
            // Unlike the text entries, the vibrate entry takes a title resource rather than a
            // hint.
            vibrateSetting       = new BooleanSetting.BooleanViewModel( application, ResourceIds.vibrateTitle );
        }


        /**
         * Read the current values of the settings into the view model.
         *
         * @param settingsStore
         *  The settings store to read values from.
         */
        public void loadValues(SettingsStore settingsStore )
        {
            // Copies every stored value into the entries, overwriting whatever the entries held
            // before.
            feedbackTypeSetting.setValue( settingsStore.feedbackType.getValue() );

            contactNameSetting.setValue( settingsStore.contactName.getValue() );
            contactEmailSetting.setValue( settingsStore.contactEmail.getValue() );
            contactPhoneSetting.setValue( settingsStore.contactPhone.getValue() );
            contactAddressSetting.setValue( settingsStore.contactAddress.getValue() );
            contactZipCodeSetting.setValue( settingsStore.contactZipCode.getValue() );
            contactCitySetting.setValue( settingsStore.contactCity.getValue() );

            ringtoneSetting.setValue( settingsStore.notificationRingtone.getValue() );
            vibrateSetting.setValue( settingsStore.notificationVibrate.getValue() );
        }

        /**
         * Save the view model state to a InstanceState bundle.
         *
         * @param savedState
         *  The InstanceState Bundle object to save view model data to.
         */
        public void saveState( Bundle savedState )
        {
            // Each entry is written under the same key as the store's setting name, and
            // restoreState must read those same keys. Text entries use saveValue, while the choice
            // and boolean entries use saveState.
            feedbackTypeSetting.saveState( savedState, "feedbackType" );

            contactNameSetting.saveValue(  savedState, "contactName" );
            contactEmailSetting.saveValue( savedState, "contactEmail" );
            contactPhoneSetting.saveValue( savedState, "contactPhone" );
            contactAddressSetting.saveValue( savedState, "contactAddress" );
            contactZipCodeSetting.saveValue( savedState, "contactZipCode" );
            contactCitySetting.saveValue( savedState, "contactCity" );

            ringtoneSetting.saveState( savedState, "notificationRingtone" );
            vibrateSetting.saveState( savedState, "notificationVibrate" );
        }

        /**
         * Restore the view model from state previously saved to an InstanceState Bundle.
         *
         * @param savedState
         *  The InstanceState Bundle object to restore a previous view model state from.
         *
         */
        public void restoreState(Bundle savedState)
        {
            // Mirror of saveState: identical keys, with restoreValue for the text entries and
            // restoreState for the others.
            feedbackTypeSetting.restoreState(savedState, "feedbackType");

            contactNameSetting.restoreValue(savedState, "contactName");
            contactEmailSetting.restoreValue(savedState, "contactEmail");
            contactPhoneSetting.restoreValue(savedState, "contactPhone");
            contactAddressSetting.restoreValue(savedState, "contactAddress");
            contactZipCodeSetting.restoreValue(savedState, "contactZipCode");
            contactCitySetting.restoreValue(savedState, "contactCity");

            ringtoneSetting.restoreState(savedState, "notificationRingtone");
            vibrateSetting.restoreState(savedState, "notificationVibrate");
        }
    }

    /**
     * The single settings store instance.
     */
    private final static SettingsStore INSTANCE = new SettingsStore();

    /**
     * The pattern to match for validating e-mail addresses.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    /**
     * The pattern to match with valid phone numbers.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("[-0-9+ ]+");

    /**
     * The feedback type chosen by the user.
     */
    public final ChoiceSetting2                   feedbackType;
    /**
     * User contact name.
     */
    public final TextSetting                      contactName;
    /**
     * User contact e-mail address.
     */
    public final TextSetting                      contactEmail;
    /**
     * User contact phone number.
     */
    public final TextSetting                      contactPhone;
    /**
     * User contact postal address,
     */
    public final TextSetting                      contactAddress;
    /**
     * User contact postal address zip code.
     */
    public final TextSetting                      contactZipCode;
    /**
     * User contact city.
     */
    public final TextSetting                      contactCity;
    /**
     * Settings for the notification ring tone to use.
     */
    public final ChoiceSetting2                   notificationRingtone;
    /**
     * Settings for if to vibrate for notifications.
     */
    public final BooleanSetting                   notificationVibrate;


    /**
     * Every managed setting in a fixed order, handed to SettingsPanel through getSettings.
     */
    private final Setting[]             settingItems;


    /**
     * Private, so the INSTANCE made during class initialization is the only store.
     */
    private SettingsStore()
    {
        super();

        // Defaults are feedback NONE, empty contact texts, the system default notification sound
        // and vibration off.
        feedbackType      = new ChoiceSetting2("feedbackType", FeedbackType.NONE.getKey());

        contactName       = new TextSetting("contactName", "");
        contactEmail      = new TextSetting("contactEmail", "");
        contactPhone      = new TextSetting("contactPhone", "");
        contactAddress    = new TextSetting("contactAddress", "");
        contactZipCode    = new TextSetting("contactZipCode", "");
        contactCity       = new TextSetting("contactCity", "");

        notificationRingtone  = new ChoiceSetting2("notificationRingtone", defaultRingtoneUri);
        notificationVibrate   = new BooleanSetting("notificationVibrate", false);

        // A setting left out of this array is not returned by getSettings, so any new field has to
        // be added here as well.
        settingItems = new Setting[] {feedbackType, contactName, contactEmail, contactPhone, contactAddress,
                                      contactZipCode, contactCity, notificationRingtone, notificationVibrate };
    }


    /**
     * Get the settings store instance.
     *
     * @return The setting store instance.
     */
    public static SettingsStore getInstance()
    {
        // Always the same object, created once during class initialization.
        return INSTANCE;
    }


    /**
     * Get all the settings that are to be managed by the settings view.
     *
     * @return The list of settings managed by the view.
     */
    @Override
    protected Setting[] getSettings()
    {
        // Returns the array built in the constructor, with its elements in that order.
        return settingItems;
    }
}
