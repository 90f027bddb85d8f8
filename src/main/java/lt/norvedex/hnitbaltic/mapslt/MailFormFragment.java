/*
 * Shows the feedback form, checks the sender address and sends the message text through MailTask,
 * reporting the outcome back through the Host activity. onAttach requires the activity to
 * implement Host, and onDetach drops that reference again. onCreateView binds the two fields and
 * both buttons, taking the subject from the EXTRA_SUBJECT argument or a default string and
 * pre-filling the text from EXTRA_TEXT. The send button runs isValid, shows a progress dialog and
 * starts the task. Its onPostExecute dismisses the dialog, shows a toast and calls
 * host.onMailSendFinish on success. The back button calls the host directly.
 */
package lt.norvedex.hnitbaltic.mapslt;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import lt.norvedex.hnitbaltic.mapslt.tasks.MailTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MailFormFragment extends Fragment {

    public interface Host {
        void onMailSendFinish();
    }

    /**
     * Set in onAttach and cleared in onDetach, so it holds the activity only while the fragment is
     * attached.
     */
    private Host host;
    private ImageButton sendMail;
    private ImageButton goBack;
    private EditText text;
    private EditText sender;
    /**
     * Mail subject, filled in onCreateView and sent as the task's third argument.
     */
    private String object;

    private final View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.go_back:
                    host.onMailSendFinish();
                    break;
                case R.id.send_mail:
                    if (isValid()) {
                        // Final so the anonymous task can dismiss it; the fourth argument makes it
                        // indeterminate, since no progress is reported.
                        final ProgressDialog dialog = ProgressDialog.show(getActivity(),
                                "", getResources().getString(R.string.sending_mail), true);

                        try {
                            MailTask mSender = new MailTask() {
                                @Override
                                protected void onPostExecute(JSONObject result) {
                                    try {
                                        // Only "OK" closes the form through the host; no
                                        // answer or any other status is shown as a send error.
                                        if (result != null && result.getString("status").equals("OK")) {
                                            dialog.dismiss();
                                            Toast.makeText(getActivity(), R.string.mail_success, Toast.LENGTH_SHORT).show();
                                            host.onMailSendFinish();
                                        } else {
                                            dialog.dismiss();
                                            Toast.makeText(getActivity(), R.string.mail_send_error, Toast.LENGTH_SHORT).show();
                                        }
                                        Log.i("onPostExecute", String.valueOf(result));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        dialog.dismiss();
                                        System.out.println(e);
                                        Toast.makeText(getActivity(), R.string.mail_send_error, Toast.LENGTH_SHORT).show();

                                    }
                                }
                            };
                            // The task receives message text, sender address and subject, in that
                            // order.
                            mSender.execute(text.getText().toString(), sender.getText().toString(), object);
                        } catch (Exception e) {
                            // Covers failures while creating or starting the task, so the dialog
                            // does not stay on screen.
                            dialog.dismiss();
                            System.out.println(e);
                            Toast.makeText(getActivity(), R.string.mail_send_error, Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            host = (Host) activity;
        } catch (ClassCastException cce) {
            // Rethrown with a message naming the interface the activity is missing.
            throw new ClassCastException(
                    "Activity must implement MailResponseFragment.Host interface.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.fragment_mail_form,
                container, false);
        // The empty listener makes the root clickable, so taps on blank parts of the form are
        // consumed here and do not reach the views behind it.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        sendMail = (ImageButton) content.findViewById(R.id.send_mail);
        goBack = (ImageButton) content.findViewById(R.id.go_back);

        // click listener
        sendMail.setOnClickListener(clickHandler);
        goBack.setOnClickListener(clickHandler);

        text = (EditText) content.findViewById(R.id.mail_text);
        sender = (EditText) content.findViewById(R.id.user_mail);
        object = getResources().getString(R.string.default_feedback_subject);
        // Arguments are optional; without them the default subject and an empty text stay.
        // MainActivity passes both keys for error and place reports.
        if (getArguments() != null) {
            if (getArguments().containsKey("EXTRA_SUBJECT")) {
                object = getArguments().getString("EXTRA_SUBJECT");
            }
            if (getArguments().containsKey("EXTRA_TEXT")) {
                text.setText(getArguments().getString("EXTRA_TEXT"));
            }
        }
        return content;
    }

    /**
     * Only an empty address and one without "@" are rejected; each shows its own toast and moves
     * focus back to the field. For example "ab" fails and "a@b" passes. Before onCreateView the
     * field is null, and the method returns false with no toast.
     */
    public boolean isValid() {
        boolean result = false;
        if (sender != null) {
            if ((sender.getText().toString().length() == 0)) {
                Toast.makeText(getActivity(), R.string.no_mail_error, Toast.LENGTH_SHORT).show();
                sender.requestFocus();
            } else {
                if ((sender.getText().toString().length() != 0) && !sender.getText().toString().contains("@")) {
                    Toast.makeText(getActivity(), R.string.bad_mail_error, Toast.LENGTH_SHORT).show();
                    sender.requestFocus();
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
