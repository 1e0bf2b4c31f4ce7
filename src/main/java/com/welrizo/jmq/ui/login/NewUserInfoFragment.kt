/*
 * Collects a new user's gender and birth date, checks both, stores them in AppPreferences, then
 * asks LoginViewModel to upload them and opens the home activity on success. onCreateView wires
 * the radio group, the submit button and the birth row. onViewCreated builds the time picker that
 * the birth row opens. onActivityCreated obtains the view model that submit uses, so it must run
 * before the first submit tap. The gender and birth fields carry the user's choices from the
 * listeners to submit.
 */
package com.welrizo.jmq.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.databinding.FragmentNewUserInfoBinding
import com.welrizo.jmq.net.NetConstants
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.DataUtils
import com.welrizo.jmq.utils.JumpUtils
import com.welrizo.jmq.utils.PickViewUtils

class NewUserInfoFragment : Fragment(){

    private lateinit var mTimePickView: TimePickerView

    private lateinit var viewModel: LoginViewModel

    private lateinit var binding: FragmentNewUserInfoBinding

    /**
     * Starts at 2, which no radio button sets; the listener writes 0 for rb_man and 1 for
     * rb_woman, and the value is saved as a string.
     */
    var gender = 2
    /**
     * Stays empty until a date is picked, and submit stops while it is empty.
     */
    var birth = ""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater,R.layout.fragment_new_user_info,container,false)
        binding.radioGroup.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.rb_man -> gender = 0
                R.id.rb_woman -> gender = 1
            }
        })
        binding.tvUserInfoSubmit.setOnClickListener {
            // Both hints are hidden first, so only the first failing check shows its hint; with
            // nothing chosen, only the sex hint appears.
            binding.tvSexHint.visibility = View.GONE
            binding.tvBirthHint.visibility = View.GONE
            if(!genderIsChecked()){
                binding.tvSexHint.visibility = View.VISIBLE
                return@setOnClickListener
            }
            if(birth.isEmpty()){
                binding.tvBirthHint.visibility = View.VISIBLE
                return@setOnClickListener
            }
            AppPreferences.saveBirth(birth)
            AppPreferences.saveGender(gender.toString())
            // If uploadNewUserInfo returns null, nothing is observed and the screen stays;
            // otherwise only a success code leads to the home activity.
            viewModel.uploadNewUserInfo()?.observe(this, Observer {
                if(it.resultCode == NetConstants.ERRNO_SUCCESS){
                    // The response can arrive after the fragment is detached, and navigation is
                    // skipped then.
                    if(isAdded && activity != null) {
                        JumpUtils.startToHomeActivity(activity!!)
                        activity?.finish()
                    }
                }
            })
        }
        binding.birthLayout.setOnClickListener {
            mTimePickView.show()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A selected date sets the label and birth to the same DataUtils.getTime string and
        // darkens the label; both listeners hide the birth hint only when the label already
        // differs from the select_birth placeholder.
        mTimePickView = PickViewUtils.initTimePickView(activity!!,
            OnTimeSelectListener { date, _ ->
                if(binding.tvSelectBirth.text != AppHolder.getInstance().getString(R.string.select_birth)) binding.tvBirthHint.visibility = View.GONE
                binding.tvSelectBirth.text = DataUtils.getTime(date)
                birth = DataUtils.getTime(date)
                binding.tvSelectBirth.setTextColor(ContextCompat.getColor(AppHolder.getInstance(), R.color.dark_33))
                mTimePickView.dismiss()
            }, View.OnClickListener {
                if(binding.tvSelectBirth.text != AppHolder.getInstance().getString(R.string.select_birth)) binding.tvBirthHint.visibility = View.GONE
            })
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }



    /**
     * Reads the radio buttons themselves, not the gender field.
     */
    fun genderIsChecked(): Boolean{
        return binding.rbMan.isChecked || binding.rbWoman.isChecked
    }

}
