/*
 * Runs the guide page where the user picks a gender and any number of social roles, then sends
 * those answers and opens the channel picker. onCreate fills the fixed gender row and starts
 * GetSocietyRolesApi. When that finishes, mApiListener stores the list in mRoleList and showRoles
 * lays it out two tiles per row. Every tile carries its SocialRole as the view tag, so onClick
 * toggles the role's selected flag and background, and the two gender choices are kept mutually
 * exclusive. onNextStep turns the flags into mUserAnswer and dispatches AnswerChannelQuestionApi;
 * its result, together with mUserAnswer, starts UserGuideChannelSelectActivity, and an OK result
 * from that screen closes this one.
 */
package com.jalrelia.client.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.client.R;
import com.jalrelia.client.api.channel.AnswerChannelQuestionApi;
import com.jalrelia.client.api.misc.GetSocietyRolesApi;
import com.jalrelia.client.data.ChannelQuestionItem;
import com.jalrelia.client.data.GlobalDataCache;
import com.jalrelia.client.data.SocialRole;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.util.JsonUtil;
import com.jalrelia.client.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This screen includes social role questions, gender questions and channel questions
public class UserGuideQuestionActivity extends HipuBaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = UserGuideQuestionActivity.class.getName();
    /**
     * Every onAllFinish call hides this view, and onNextStep shows it again while the answer
     * request runs.
     */
    View mProgress = null;
    View mFailedPrompt = null;
    /**
     * Stays null until the role list loads successfully; onNextStep allows null and then sends an
     * empty roles array.
     */
    LinkedList<SocialRole> mRoleList = null;
    LinearLayout mRolesContainer = null;
    View mGenderQuestions = null;
    /**
     * Selection state for the two gender choices lives in these objects, not in the view; onClick
     * identifies them by reference, so they must never be replaced after prepareGenderQuestion
     * wires them to the views.
     */
    SocialRole mMaleRole = new SocialRole();
    SocialRole mFemaleRole = new SocialRole();
    View mMaleView = null;
    View mFemaleView = null;

    /**
     * Rebuilt on each onNextStep call and read later by showChannelPickPage, so it always holds
     * the answers of the most recent press of next.
     */
    JSONObject mUserAnswer = null;  // user select all info

    /**
     * Lets onActivityResult recognise the reply from the channel picker.
     */
    private static final int REQUEST_CODE_CHOOSE_CHANNEL = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_guide_question_layout);
        mProgress = findViewById(R.id.progress);
        mFailedPrompt = findViewById(R.id.txtLoadingFailed);
        mRolesContainer = (LinearLayout)findViewById(R.id.questionsContainer);
        // The gender row is part of the main layout, so it can be filled at once, while the roles
        // arrive later from the network request.
        prepareGenderQuestion();  // include male and female choice
        getQuestionList();
    }

    private void prepareGenderQuestion() {
        mGenderQuestions = findViewById(R.id.genderQuestions);
        mMaleView = mGenderQuestions.findViewById(R.id.questionLeft);
        mFemaleView = mGenderQuestions.findViewById(R.id.questionRight);
        mMaleRole.icon = "qa_male";
        mMaleRole.name = getString(R.string.gender_male);
        mFemaleRole.icon = "qa_female";
        mFemaleRole.name = getString(R.string.gender_female);
        // Passes false because the gender row already sits in the layout; adding a view that
        // already has a parent to mRolesContainer would throw.
        fillOneQuestionLine(mGenderQuestions, mMaleRole, mFemaleRole, false);
    }

    /**
     * Binds one row of two tiles. Each tile gets its role as tag and this activity as click
     * listener, plus an icon and a title. A null rightRole hides the right tile, which happens on
     * the last row of an odd-sized list. An icon replaces the layout's default image only when a
     * drawable is found. bAttachToList adds a freshly inflated row to mRolesContainer.
     */
    private void fillOneQuestionLine(View lineContainer, SocialRole leftRole,
            SocialRole rightRole, boolean bAttachToList) {
        View leftItem = lineContainer.findViewById(R.id.questionLeft);
        leftItem.setTag(leftRole);
        leftItem.setOnClickListener(this);
        ImageView leftImage = (ImageView)leftItem.findViewById(R.id.imgItemIcon1);
        int iconResId = getDrawableResId(leftRole.icon);
        if (iconResId>0) {
            leftImage.setImageResource(iconResId);
        }
        TextView leftText = (TextView)leftItem.findViewById(R.id.txtItemTitle1);
        leftText.setText(leftRole.name);

        View rightItem = lineContainer.findViewById(R.id.questionRight);
        if (rightRole == null) {
            rightItem.setVisibility(View.GONE);
        } else {
            rightItem.setVisibility(View.VISIBLE);
            rightItem.setTag(rightRole);
            rightItem.setOnClickListener(this);
            ImageView rightImage = (ImageView)rightItem.findViewById(R.id.imgItemIcon2);
            iconResId = getDrawableResId(rightRole.icon);
            if (iconResId>0) {
                rightImage.setImageResource(iconResId);
            }
            TextView rightText = (TextView)rightItem.findViewById(R.id.txtItemTitle2);
            rightText.setText(rightRole.name);
        }
        if (bAttachToList) {
            mRolesContainer.addView(lineContainer);
        }
    }

    private int getDrawableResId(String imageUrl) {
        // TODO: parse image name as resource id
        if (imageUrl.endsWith("qa_male")) {
            return R.drawable.qa_male;
        } else if (imageUrl.endsWith("qa_female")) {
            return R.drawable.qa_female;
        } else if (imageUrl.endsWith("role_zxz@2x.png")) {
            return R.drawable.qa_groupies;
        } else if (imageUrl.endsWith("role_it@2x.png")) {
            return R.drawable.qa_it;
        } else if (imageUrl.endsWith("role_xs@2x.png")) {
            return R.drawable.qa_student;
        } else if (imageUrl.endsWith("role_gwy@2x.png")) {
            return R.drawable.qa_civil_servants;
        } else if (imageUrl.endsWith("role_smk@2x.png")) {
            return R.drawable.qa_digital_complex;
        } else if (imageUrl.endsWith("role_mtr@2x.png")) {
            return R.drawable.qa_media_people;
        } else if (imageUrl.endsWith("role_ssdr@2x.png")) {
            return R.drawable.qa_fashion;
        } else if (imageUrl.endsWith("role_sbz@2x.png")) {
            return R.drawable.qa_office;
        } else if (imageUrl.endsWith("role_cyz@2x.png")) {
            return R.drawable.qa_pioneer;
        } else if (imageUrl.endsWith("role_wyf@2x.png")) {
            return R.drawable.qa_artists;
        } else if (imageUrl.endsWith("role_ygz@2x.png")) {
            return R.drawable.qa_moonlight_clan;
        } else if (imageUrl.endsWith("role_lhz@2x.png")) {
            return R.drawable.qa_lohas;
        } else if (imageUrl.endsWith("film@2x.png")) {
            return R.drawable.qa_film;
        } else if (imageUrl.endsWith("food@2x.png")) {
            return R.drawable.qa_food;
        } else if (imageUrl.endsWith("health@2x.png")) {
            return R.drawable.qa_health;
        } else if (imageUrl.endsWith("music@2x.png")) {
            return R.drawable.qa_music;
        } else if (imageUrl.endsWith("sport@2x.png")) {
            return R.drawable.qa_sport;
        } else if (imageUrl.endsWith("travel@2x.png")) {
            return R.drawable.qa_travel;
        } else if (imageUrl.endsWith("military@2x.png")) {
            return R.drawable.qa_military;
        } else {
            return -1;
        }
    }

    /**
     * Adds the task to the activity's task list before dispatching; mApiListener removes it again
     * when it finishes.
     */
    private void getQuestionList() {
        GetSocietyRolesApi api = new GetSocietyRolesApi(mApiListener);
        addTaskToList(api);
        api.dispatch();
    }

    /**
     * Shared by both requests this screen makes; onAllFinish tells them apart by task type. Each
     * branch counts a request as successful only when both getResult() and getAPIResult() report
     * success.
     */
    BaseTaskListener mApiListener = new BaseTaskListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onChildTaskFinish(BaseTask childTask) {
        }

        @Override
        public void onAllFinish(BaseTask task) {
            removeTaskFromList(task);
            mProgress.setVisibility(View.GONE);
            if (task instanceof GetSocietyRolesApi) {
                GetSocietyRolesApi api = (GetSocietyRolesApi)task;
                if (api.getResult().isSuccessful() &&
                        api.getAPIResult().isSuccessful() ) {
                    mRoleList = api.getResultList();
                    // Role tiles exist only from this point on, so no role can be selected before
                    // the list has loaded.
                    showRoles();
                } else {
                    // failed to load question list, notify the user
                    mFailedPrompt.setVisibility(View.VISIBLE);
                }
            } else if (task instanceof AnswerChannelQuestionApi) {
                AnswerChannelQuestionApi api = (AnswerChannelQuestionApi)task;
                if (api.getResult().isSuccessful() &&
                        api.getAPIResult().isSuccessful() ) {
                    LinkedList<ChannelQuestionItem> list = api.getResultList();
                    // If the list is null after a successful call, nothing opens, and since the
                    // progress view is already hidden the user stays on this page.
                    if (list!=null) {
                        showChannelPickPage(list);
                    }
                } else {
                    Toast.makeText(UserGuideQuestionActivity.this, R.string.communication_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Each press builds the answer again from the current selection and starts a new answer
     * request.
     */
    public void onNextStep(View v) { // user click next button
        Log.v(LOG_TAG, "userId=" + GlobalDataCache.getInstance().getActiveAccount().userid);
        // construct answer content
        mUserAnswer = new JSONObject();

        // user gender: 1 male, 0 female, -1 none selected
        if (!mMaleRole.selected && !mFemaleRole.selected) {
            JsonUtil.putIntToJson(mUserAnswer, "gender", -1);
        } else if (mMaleRole.selected) {
            JsonUtil.putIntToJson(mUserAnswer, "gender", 1);
        } else {
            JsonUtil.putIntToJson(mUserAnswer, "gender", 0);
        }

        // add all selected social role info
        JSONArray questions = new JSONArray();
        for (int i=0; mRoleList != null && i<mRoleList.size(); i++) {
            SocialRole role = mRoleList.get(i);
            if (role.selected) {
                try {
                    // Each selected role id is URL-encoded as UTF-8 before it goes into the roles
                    // array; for example, a space in an id becomes '+'.
                    String roleId = URLEncoder.encode(role.id, "utf-8");
                    questions.put(roleId);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // The ans array is sent empty from this page.
        JSONArray channels = new JSONArray();
        try {
            mUserAnswer.put("roles", questions);
            mUserAnswer.put("ans", channels);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AnswerChannelQuestionApi api = new AnswerChannelQuestionApi(mApiListener);
        // The progress view is shown while the answer request runs; onAllFinish hides it.
        mProgress.setVisibility(View.VISIBLE);
        api.setParam(mUserAnswer);
        addTaskToList(api);
        api.dispatch();
    }

    /**
     * Lays roles out two per row in list order. With 5 roles, i takes the values 0, 2 and 4,
     * giving three rows; the last row has a null right role, so its right tile is hidden. This is
     * called only after a successful load has set mRoleList.
     */
    private void showRoles() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // arrange roles 2 for one line
        for (int i=0; i<mRoleList.size(); i += 2) {
            SocialRole leftRole = mRoleList.get(i);
            SocialRole rightRole = null;
            if (i+1 < mRoleList.size()) {
                rightRole = mRoleList.get(i+1);
            }
            // Inflated with the container as parent so it gets layout params, but not attached;
            // fillOneQuestionLine attaches it.
            View lineView = inflater.inflate(R.layout.user_guide_question_item, mRolesContainer, false);
            fillOneQuestionLine(lineView, leftRole, rightRole, true);
        }
    }

    /**
     * Every tile tag is a SocialRole set by fillOneQuestionLine. A tap toggles the role's selected
     * flag and swaps the tile background. For the two gender tiles, an identity check passes
     * control to handleGenderChanged.
     */
    @Override
    public void onClick(View v) {
        // click for one item
        SocialRole role = (SocialRole)v.getTag();
        if (!role.selected) {
            role.selected = true;
            v.setBackgroundResource(R.drawable.qa_keyword_bg_on);
        } else {
            role.selected = false;
            v.setBackgroundResource(R.drawable.qa_keyword_bg);
        }
        if (role == mMaleRole || role == mFemaleRole) {
            handleGenderChanged(role);
        }
    }

    /**
     * Runs after the toggle, so the tapped role already has its new state. Example: male is
     * selected and the user taps female; female becomes selected, both are now set, so male is
     * cleared and its tile reset. Tapping a selected gender again only deselects it, leaving
     * neither selected, which onNextStep sends as -1.
     */
    private void handleGenderChanged(SocialRole role) {
        // Male and female is special; If both are selected, another will be auto unselected
        if (role == mMaleRole) {
            if (mMaleRole.selected && mFemaleRole.selected) {
                mFemaleView.setBackgroundResource(R.drawable.qa_keyword_bg);
                mFemaleRole.selected = false;
            }
        } else if (role == mFemaleRole) {
            if (mMaleRole.selected && mFemaleRole.selected) {
                mMaleView.setBackgroundResource(R.drawable.qa_keyword_bg);
                mMaleRole.selected = false;
            }
        }
    }

    /**
     * Passes the answer JSON as a string and the question list as a serializable extra. The
     * request code lets onActivityResult match the reply.
     */
    private void showChannelPickPage(LinkedList<ChannelQuestionItem> list) {
        Intent i = new Intent(this, UserGuideChannelSelectActivity.class);
        i.putExtra("answer", mUserAnswer.toString());
        i.putExtra("questions", list);
        startActivityForResult(i, REQUEST_CODE_CHOOSE_CHANNEL);
    }

    /**
     * Any other result, such as a cancel, keeps this page open so the user can change answers and
     * press next again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==REQUEST_CODE_CHOOSE_CHANNEL) {
            if (resultCode==RESULT_OK) {
                // user finish the answer process
                finish();
            }
        }
    }

}
