/*
 * Paged fragment for an identity-confirmation flow. create stores a page number in the arguments,
 * onCreate reads it back, and onCreateView inflates the layout for that page. Pages 0 to 4 each
 * wire a close button with the id fragment_close_button, and page 4 also wires its own close and
 * add-contact buttons. Button clicks go to the hosting activity through
 * OnCloseButtonClickListener, which onAttach obtains by casting the activity.
 */
package net.ixtaren.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.ixtaren.R;

/**
 * 본인확인 api를 사용할 때 나타나는 Fragment
 *
 */
public class AuthConfirmPageFragment extends Fragment{

    /**
     * Picks the layout in onCreateView. Only 0 to 4 have a case; any other value leaves rootView
     * null.
     */
    private int mPageNumber;

    public static AuthConfirmPageFragment create(int pageNumber) {
        AuthConfirmPageFragment fragment = new AuthConfirmPageFragment();

        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Empty public constructor so the system can recreate the fragment; the page number comes from
     * the arguments that create set.
     */
    public AuthConfirmPageFragment() {
    }

    private OnCloseButtonClickListener mListener;

    /**
     * 본인인증 api 최종 단계에서 사용됨
     */
    public interface OnCloseButtonClickListener {
        void OnCloseButtonClick();

        void OnContactAddButtonClick();
    }

    /**
     * The host activity must implement OnCloseButtonClickListener, or the cast throws
     * ClassCastException when the fragment attaches.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onAttach에서 OnCloseButtonClickListener를 초기화하는 부분에서 activity를 cast 해야 함.
        mListener = (OnCloseButtonClickListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageNumber = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = null;

        switch (mPageNumber) {
            case 0:
                rootView = (ViewGroup) inflater.inflate(R.layout.fragment_auth_confirm_first, container, false);
                break;

            case 1:
                rootView = (ViewGroup) inflater.inflate(R.layout.fragment_auth_confirm_second, container, false);
                break;

            case 2:
                rootView = (ViewGroup) inflater.inflate(R.layout.fragment_auth_confirm_third, container, false);
                break;

            case 3:
                rootView = (ViewGroup) inflater.inflate(R.layout.fragment_auth_confirm_fourth, container, false);
                break;

            case 4:
                rootView = (ViewGroup) inflater.inflate(R.layout.fragment_auth_confirm_fifth, container, false);

                // The page-4 layout must contain both button ids, since a null from findViewById
                // would make setOnClickListener throw.
                Button closeButton = (Button) rootView.findViewById(R.id.button_fragment_close);

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This button and the shared close button below both call
                        // OnCloseButtonClick, so page 4 has two ways to close.
                        mListener.OnCloseButtonClick();
                    }
                });

                Button addContactButton = (Button) rootView.findViewById(R.id.button_fragment_add_contact);

                addContactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.OnContactAddButtonClick();
                    }
                });


                break;
        }


        // Runs for every page after the switch, so each of the five layouts needs a view with the
        // id fragment_close_button.
        final Button customCloseButton = ((Button) rootView.findViewById(R.id.fragment_close_button));
        customCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.OnCloseButtonClick();
            }
        });

        return rootView;
    }

}
