/*
 * Builds a profile screen with Anko: a toolbar above a scroll view of labelled sections, each a
 * vertical layout holding a small gray caption and a large value text. createView must run before
 * userLoaded or contractsLoaded, because those methods write to lateinit fields that are assigned
 * only while the layout is built. The two userLoaded overloads fill the shared sections and hide
 * the sections that do not apply to a student or an instructor. contractsLoaded shows or hides the
 * contracts section and fills it with one text block per contract. Navigation taps are forwarded
 * to the controller.
 */
package ru.welvador.presentation.screen.user

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.*
import org.jetbrains.anko.appcompat.v7.*
import ru.welvador.R
import ru.welvador.domain.model.Instructor
import ru.welvador.domain.model.Student
import ru.welvador.domain.model.StudentContract
import ru.welvador.presentation.extension.applyLightFontFamily

/**
 * The controller receives navigation events. The activity is used only to look up the format
 * strings in contractsLoaded.
 */
class UserView(
    override val controller: UserContract.Controller,
    internal val activity: AppCompatActivity
) : UserContract.View {

    /**
     * Kept as a field so the scroll view can be placed with below(toolbar) once the toolbar has
     * been built.
     */
    private lateinit var toolbar: Toolbar

    /**
     * Each Text/Container pair works the same way: the text receives the value, and the container
     * is shown or hidden as a whole, caption included. Reading any of these before createView has
     * run throws UninitializedPropertyAccessException.
     */
    private lateinit var simpleNameText: TextView
    private lateinit var simpleNameContainer: ViewGroup
    private lateinit var emailText: TextView
    private lateinit var emailContainer: ViewGroup
    private lateinit var parentNameText: TextView
    private lateinit var parentNameContainer: ViewGroup
    private lateinit var unitNameText: TextView
    private lateinit var unitNameContainer: ViewGroup
    private lateinit var specialityText: TextView
    private lateinit var specialityContainer: ViewGroup
    private lateinit var studyYearsText: TextView
    private lateinit var studyYearsContainer: ViewGroup
    private lateinit var studyFormText: TextView
    private lateinit var studyFormContainer: ViewGroup
    private lateinit var accountNumberText: TextView
    private lateinit var accountNumberContainer: ViewGroup
    private lateinit var studentContractsText: TextView
    private lateinit var studentContractsContainer: ViewGroup

    /**
     * Only the instructor overload writes positionText. The student overload hides this container.
     */
    private lateinit var positionText: TextView
    private lateinit var positionContainer: ViewGroup

    /**
     * A single formatter with a two-digit day and month and a four-digit year, separated by dots.
     * It is shared by the contract dates and the payment plan dates.
     */
    internal val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

    /**
     * Returns the root layout. As a side effect it assigns every lateinit field above, so the load
     * callbacks depend on this having run first.
     */
    override fun createView(container: ViewGroup): RelativeLayout {
        val context = container.context
        // Values are in dip and converted to pixels: 1 separates the grouped sections, 5 sits
        // between a caption and its value, and 12 surrounds the top sections.
        val smallMargin = context.dip(1)
        val mediumMargin = context.dip(5)
        val largeMargin = context.dip(12)
        return context.relativeLayout {
            backgroundResource = R.color.background_dark

            toolbar = toolbar(R.style.AppTheme_Toolbar) {
                id = R.id.toolbar
                titleResource = R.string.profile_title
                navigationIconResource = R.drawable.ic_menu_white_24dp
                backgroundColor = ContextCompat.getColor(this.context, R.color.toolbar_primary_background)
                // ViewCompat applies elevation across API levels. outlineProvider exists only from
                // API 21, so it is set behind the version check and makes the shadow follow the
                // background.
                ViewCompat.setElevation(this, dimen(R.dimen.toolbar_elevation).toFloat())

                if (Build.VERSION.SDK_INT >= 21) {
                    outlineProvider = ViewOutlineProvider.BACKGROUND
                }

                setNavigationOnClickListener {
                    controller.onNavigationPressed()
                }
            }.lparams(matchParent, dimen(R.dimen.toolbar_height)) {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }

            scrollView {
                isVerticalScrollBarEnabled = false
                clipChildren = false
                verticalLayout {
                    // The applyRecursively pass below also visits this outer LinearLayout itself.
                    // The tag stops it from receiving the section background and padding, while
                    // the untagged section containers still get them.
                    tag = "notApply"
                    isFocusable = true
                    isFocusableInTouchMode = true

                    space()
                        .lparams(matchParent, largeMargin)

                    // Every section below repeats this pattern: a caption with a fixed string
                    // resource, a 5 dip space, then the value TextView stored in a field.
                    simpleNameContainer = verticalLayout() {
                        textView {
                            textSizeDimen = R.dimen.text_small
                            textColorResource = R.color.text_gray_light
                            setText(R.string.profile_simple_name)
                        }.lparams(matchParent, wrapContent)
                        space()
                            .lparams(matchParent, mediumMargin)
                        simpleNameText = textView {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                        }
                        simpleNameText.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)

                    space()
                        .lparams(matchParent, largeMargin)

                    emailContainer = verticalLayout {
                        textView {
                            textSizeDimen = R.dimen.text_small
                            textColorResource = R.color.text_gray_light
                            setText(R.string.profile_email)
                        }.lparams(matchParent, wrapContent)
                        space()
                            .lparams(matchParent, mediumMargin)
                        emailText = textView {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                        }
                        emailText.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)

                    space()
                        .lparams(matchParent, largeMargin)

                    parentNameContainer = verticalLayout {
                        textView {
                            textSizeDimen = R.dimen.text_small
                            textColorResource = R.color.text_gray_light
                            setText(R.string.profile_faculty)
                        }.lparams(matchParent, wrapContent)
                        space()
                            .lparams(matchParent, mediumMargin)
                        parentNameText = textView {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                        }
                        parentNameText.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)

                    // The gap is only 1 dip, so consecutive sections look like one group split by
                    // thin dark lines. The lines are the root's background_dark showing through,
                    // because this outer layout gets no background of its own.
                    space()
                        .lparams(matchParent, smallMargin)

                    unitNameContainer = verticalLayout {
                        textView {
                            textSizeDimen = R.dimen.text_small
                            textColorResource = R.color.text_gray_light
                            setText(R.string.profile_department)
                        }.lparams(matchParent, wrapContent)
                        space()
                            .lparams(matchParent, mediumMargin)
                        unitNameText = textView {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                        }
                        unitNameText.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)

                    space()
                        .lparams(matchParent, smallMargin)

                    positionContainer = verticalLayout {
                        textView {
                            textSizeDimen = R.dimen.text_small
                            textColorResource = R.color.text_gray_light
                            setText(R.string.profile_position)
                        }.lparams(matchParent, wrapContent)
                        space()
                            .lparams(matchParent, mediumMargin)
                        positionText = textView {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                        }
                        positionText.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)

                    space()
                        .lparams(matchParent, smallMargin)

                    specialityContainer = verticalLayout {
                        textView {
                            textSizeDimen = R.dimen.text_small
                            textColorResource = R.color.text_gray_light
                            setText(R.string.profile_speciality)
                        }.lparams(matchParent, wrapContent)
                        space()
                            .lparams(matchParent, mediumMargin)
                        specialityText = textView {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                        }
                        specialityText.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)

                    space()
                        .lparams(matchParent, smallMargin)

                    studyYearsContainer = verticalLayout {
                        textView {
                            textSizeDimen = R.dimen.text_small
                            textColorResource = R.color.text_gray_light
                            setText(R.string.profile_study_years)
                        }.lparams(matchParent, wrapContent)
                        space()
                            .lparams(matchParent, mediumMargin)
                        studyYearsText = textView {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                        }
                        studyYearsText.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)

                    space()
                        .lparams(matchParent, smallMargin)

                    studyFormContainer = verticalLayout {
                        textView {
                            textSizeDimen = R.dimen.text_small
                            textColorResource = R.color.text_gray_light
                            setText(R.string.profile_study_form)
                        }.lparams(matchParent, wrapContent)
                        space()
                            .lparams(matchParent, mediumMargin)
                        studyFormText = textView {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                        }
                        studyFormText.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)

                    space()
                        .lparams(matchParent, smallMargin)

                    accountNumberContainer = verticalLayout {
                        textView {
                            textSizeDimen = R.dimen.text_small
                            textColorResource = R.color.text_gray_light
                            setText(R.string.profile_account_number)
                        }.lparams(matchParent, wrapContent)
                        space()
                            .lparams(matchParent, mediumMargin)
                        accountNumberText = textView {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                        }
                        accountNumberText.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)

                    // No space precedes this section, so it sits directly under the account number
                    // section.
                    studentContractsContainer = verticalLayout {
                        textView {
                            textSizeDimen = R.dimen.text_small
                            textColorResource = R.color.text_gray_light
                            setText(R.string.profile_contract)
                        }.lparams(matchParent, wrapContent)
                        space()
                            .lparams(matchParent, mediumMargin)
                        studentContractsText = textView {
                            textSizeDimen = R.dimen.text_large
                            textColorResource = R.color.onSecondary
                        }
                        studentContractsText.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, wrapContent)
                }.applyRecursively { view ->
                    // Styles all texts and every section except layouts tagged "notApply"
                    when (view) {
                        is TextView ->
                            view.applyLightFontFamily()
                        is LinearLayout ->
                            if(view.tag != "notApply") {
                                // Only untagged LinearLayouts reach this point, meaning the
                                // section containers. Space views match neither branch and are
                                // left unchanged. TextViews, captions included, all receive the
                                // light font in the other branch.
                                view.backgroundResource = R.color.background
                                view.horizontalPadding = view.context.dimen(R.dimen.padding_horizontal)
                                // The vertical padding is a fixed 10 dip, while the horizontal
                                // padding comes from a dimen resource.
                                view.verticalPadding = view.context.dip(10)
                            }
                    }
                }
            }.lparams(matchParent, matchParent) {
                // The rule resolves the toolbar by its id, which is why the toolbar is given
                // R.id.toolbar above.
                below(toolbar)
            }
        }
    }

    /**
     * When student is null, every safe-call value here is null and the TextViews show nothing. The
     * speciality and study-years lines are built with string templates, so they still contain
     * their literal spaces and parentheses.
     */
    override fun userLoaded(simpleName: String, email: String, student: Student?) {
        simpleNameText.text = simpleName
        emailText.text = email
        parentNameText.text = student?.parentName
        unitNameText.text = student?.unitName
        specialityText.text = "${student?.specialityCode} ${student?.specialityName}"
        // The text reads as years followed by the education level in parentheses.
        studyYearsText.text = "${student?.studyYears} (${student?.educationLevel})"
        studyFormText.text = student?.educationForm
        // The account section is hidden when the student or its accountNumber is null. Otherwise
        // it is shown, even if it was hidden earlier.
        accountNumberContainer.visibility = if(student?.accountNumber == null) View.GONE else View.VISIBLE
        accountNumberText.text = student?.accountNumber
        // This always hides the contracts section. If contractsLoaded runs before this method, its
        // result is hidden again. Contracts appear only when contractsLoaded runs afterwards with
        // a non-empty list.
        studentContractsContainer.visibility = View.GONE
        positionContainer.visibility = View.GONE
    }

    /**
     * Only the shared fields and positionText are filled. The speciality, study and account texts
     * are not cleared, because their containers are hidden instead.
     */
    override fun userLoaded(simpleName: String, email: String, instructor: Instructor?) {
        simpleNameText.text = simpleName
        emailText.text = email
        parentNameText.text = instructor?.parentName
        unitNameText.text = instructor?.unitName
        positionText.text = instructor?.post
        specialityContainer.visibility = View.GONE
        studyYearsContainer.visibility = View.GONE
        studyFormContainer.visibility = View.GONE
        accountNumberContainer.visibility = View.GONE
        studentContractsContainer.visibility = View.GONE
    }

    /**
     * An empty list hides the section, and joinToString then yields an empty string. Each contract
     * becomes one block, and blocks are joined with a newline.
     */
    override fun contractsLoaded(contracts: List<StudentContract>) {
        studentContractsContainer.visibility = if(contracts.isEmpty()) View.GONE else View.VISIBLE
        studentContractsText.text = contracts.joinToString("\n") { contract ->
            val infoText = String.format(
                activity.getString(R.string.profile_contract_info),
                contract.number,
                dateFormat.format(contract.date)
            )
            // The debt and penalty are turned into strings with toString before formatting, so the
            // resource string receives them as string arguments.
            val debtText = String.format(
                activity.getString(R.string.profile_contract_debt),
                contract.payDebt.toString(),
                contract.penalty.toString()
            )
            // The plans part always begins with a newline. With plans, it adds a blank line, the
            // schedule heading, one formatted line per plan and a trailing newline. For example, a
            // contract with two plans yields info, newline, debt, newline, blank line, heading,
            // plan one, plan two, newline. A contract without plans yields only info, newline,
            // debt, newline.
            val plansText = "\n" + if(contract.financialPlans.isEmpty()) "" else {
                "\n" + activity.getString(R.string.profile_contract_payment_schedule) + "\n" +
                        contract.financialPlans.joinToString("\n") { plan ->
                            String.format(
                                activity.getString(R.string.profile_contract_payment_info),
                                plan.paySum.toString(),
                                dateFormat.format(plan.planDate)
                            )
                        } + "\n"
            }
            // Every block ends in a newline and the join adds another, so consecutive contracts
            // are separated by a blank line.
            infoText + "\n" + debtText + plansText
        }
    }
}
