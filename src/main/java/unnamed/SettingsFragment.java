/*
 * Builds the settings screen: a push-notification switch stored through PushPreferences, a version
 * label, and rows that rate the app, open the privacy policy page or start a contact mail.
 * onCreateView creates the preferences object, then looks up the views, then wires the listeners,
 * because setupListeners reads the stored push state. Each row acts only on click, and no other
 * state is kept.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrovex.quotes.R;

public class SettingsFragment extends Fragment {

    private View rootView;
    /**
     * Shown as written in the version label.
     */
    private String versionName = "1.5";
    private LinearLayout policyLayout, versionLayout, rateLayout;
    private TextView  messageText;
    private ImageView gdprIcon;
    private TextView versionText;

    private SwitchCompat pushSwitch;

    PushPreferences prefs;



    /**
     * The preferences must exist before setupListeners reads them, so they are created before the
     * views are wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        prefs = new PushPreferences(getContext());

        initViews();
        setupListeners();
        return rootView;
    }

    /**
     * Initialize all UI components
     */

    private void initViews() {

        pushSwitch = rootView.findViewById(R.id.push_switch);
        versionText = rootView.findViewById(R.id.version);
        gdprIcon = rootView.findViewById(R.id.gdprConfig);
        messageText = rootView.findViewById(R.id.message);
        versionLayout = rootView.findViewById(R.id.lyt_version);
        rateLayout = rootView.findViewById(R.id.lyt_rate);
        policyLayout = rootView.findViewById(R.id.lyt_policy);

        // Builds a mail intent with fixed recipient, CC and subject. setPackage limits it to the
        // one app with that package name, and the chooser wraps it.
        rootView.findViewById(R.id.contect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contect For Quotes");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                emailIntent.putExtra(Intent.EXTRA_CC, new String[]{"cc@mail.example"});
                emailIntent.setType("text/html");
                emailIntent.setPackage("com.google.android.gm");
                startActivity(Intent.createChooser(emailIntent, "Send mail"));
            }
        });
    }


    /**
     * SET UP ALL THE EVENTS LISTENER FOR UI COMPONENTS.
     */

    private void setupListeners() {

        // FOR PUSH NOTIFICATIONS
        if (prefs.isPushEnabled().equals(true)){
            pushSwitch.setChecked(true);
        }

        // The stored state is applied before this listener is attached, so setting the switch at
        // startup does not write the preference back.
        pushSwitch.setOnCheckedChangeListener(new PushSwitchListener());
        // VERSION
        versionText.setText("Version : " + versionName);

        // RATE BTN
        rateLayout.setOnClickListener(new RateClickListener());

        // PRIVACY POLICY BTN
        policyLayout.setOnClickListener(new PrivacyPolicyClickListener());

        // MESSAGE DESCRIPTION
        messageText.setText(getString(R.string.gdpr_msg));

        // The GDPR message text is shown while its icon stays hidden.
        gdprIcon.setVisibility(View.GONE);
    }

    class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each toggle saves the new state at once.
            if (isChecked){
                prefs.setPushEnabled(true);
            } else {
                prefs.setPushEnabled(false);
            }
        }
    }

    class RateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Rating is tried only when a connection is reported. When offline, an error toast
            // shows instead.
            if (NetworkUtils.isConnected(getContext())){
                NetworkUtils.rateApp(getActivity());
            } else {
                String message = getResources().getString(R.string.noCnx);
                ToastUtils.show(getContext(), message, Toast.LENGTH_LONG, ToastUtils.ERROR);
            }

        }
    }


    class PrivacyPolicyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the privacy policy page in whichever app handles a view intent for a web
            // address.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://policy.example/privacy-policy.html"));
            startActivity(intent);
        }
    }


}
