/*
 * Fills the About page with the version name and wires each row to a web page, the store listing,
 * a support email or the about dialog. Taps on the version and developer labels are counted.
 * Beyond five on either label, a hidden sequence starts that can show toasts, and once both pass
 * five it opens the debug screen and finishes the activity. A static instance is set on creation
 * and cleared in onDestroyView, so getInstance returns null while no view exists.
 */
package lanmelia.ignrando.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.ClearData;
import lanmelia.ignrando.Utils.Email;
import lanmelia.ignrando.Utils.PlayStore;
import lanmelia.ignrando.activities.DebugActivity;
import lanmelia.ignrando.databinding.FragmentAccountAboutBinding;
import lanmelia.ignrando.dialogs.DialogAbout;
import lanmelia.ignrando.objects.NQToast;

public class fragmentAccountAbout extends Fragment {
    private FragmentAccountAboutBinding binding;
    /**
     * Counts must exceed this, so six taps on a label are needed.
     */
    final static int easterEggCount = 5;
    int hitsVersion = 0;
    int hitsDev = 0;

    /**
     * Static and shared by all instances; the most recently created fragment overwrites it.
     */
    static fragmentAccountAbout instance;

    public static fragmentAccountAbout getInstance() {
        return instance;
    }

    public fragmentAccountAbout() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAccountAboutBinding.inflate(getLayoutInflater());
        ScrollView root = binding.getRoot();
        // Set again here because onDestroyView clears it, and a fragment can get a new view
        // without a new onCreate.
        instance = this;

        binding.aboutVer.setText(ClearData.getVersionName(getActivity()));

        // Each link row builds an ACTION_VIEW intent and lets the system choose the handler.
        binding.aboutLicurl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getContext().getString(R.string.lic_agreement_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                getContext().startActivity(i);
            }
        });
        binding.privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getContext().getString(R.string.privacy_policy_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                getContext().startActivity(i);
            }
        });

        binding.thunderforest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.thunderforest.com/"));
                getContext().startActivity(i);
            }
        });

        binding.contactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same email helper as the dislike button.
                Email.sendRatingEmail(getActivity());
            }
        });


        binding.osmContrib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.openstreetmap.org/copyright"));
                getContext().startActivity(i);
            }
        });

        binding.aboutPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAboutDialog();
            }
        });
        binding.aboutHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getString(R.string.url_help);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                getContext().startActivity(i);
            }
        });
        binding.aboutFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getString(R.string.url_faq);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                getContext().startActivity(i);
            }
        });
        // Like leads to the store listing, and dislike to the support email.
        binding.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenPlayStore();
            }
        });
        binding.btnDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenEmailClient();
            }
        });
        binding.openPlaystore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenPlayStore();
            }
        });
        // Counters live on the fragment instance, so they start again at 0 for a new instance but
        // survive view recreation.
        binding.aboutVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hitsVersion++;
                CheckDebug();
            }
        });
        binding.aboutDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hitsDev++;
                CheckDebug();
            }
        });

        return root;
    }

    private void CheckDebug() {
        // Nothing happens until at least one counter exceeds five.
        if (hitsDev > easterEggCount || hitsVersion > easterEggCount) {
            if (hitsDev > easterEggCount && hitsVersion > easterEggCount) {
                // Both counters above five: opens the debug activity and finishes the host
                // activity.
                Intent intent = new Intent(getActivity(), DebugActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            } else {
                // bShow is hitsDev while it is below five, otherwise hitsVersion. Example:
                // hitsVersion 6 and hitsDev 4 give bShow 4, which passes the check, so a toast
                // with four " !" appears. At hitsDev 5, bShow becomes 6. With hitsDev 6 and
                // hitsVersion 0, bShow is 0 and no toast appears.
                int bShow = hitsDev;
                if (hitsDev >= easterEggCount)
                    bShow = hitsVersion;

                // A toast appears only when bShow is 4 or more.
                if (bShow > easterEggCount - 2) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Looking for something ?");
                    for (int i = 0; i < bShow; i++)
                        sb.append(" !");
                    String s = sb.toString();
                    NQToast.makeText(getActivity().getApplicationContext(), s, NQToast.LENGTH_SHORT).show();
                }
            }
        }
    }

    void OpenEmailClient() {
        Email.sendRatingEmail(getActivity());
    }

    void OpenPlayStore() {
        PlayStore.OpenAppOnStore(getContext());
    }

    private void ShowAboutDialog() {
        // Cancelable, so back presses and outside touches close it.
        DialogAbout dialog = new DialogAbout(getContext());
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tap counters are not reset here; only the static reference is cleared.
        instance = null;
    }
}
