/*
 * Opens SubscriptionActivity for a FREE user who is created locally, registered on BackendServer
 * and logged in there, and optionally flagged as creator on the server first. Clicking the list's
 * second row opens an AlertDialog whose positive button carries the offer. For the creator, the
 * button shows the choose label once the entitlement has come back; pressing it reports that
 * payment is unavailable, and the plan and check marks stay as they were. For other users, the
 * button shows the unavailable label and pressing it shows the change-unavailable message.
 */
package ru.pritabex.apprageledger.sync

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.SubscriptionActivity
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.service.PasswordService
import ru.pritabex.apprageledger.service.api.BackApiService
import ru.pritabex.apprageledger.start.StartScreens
import stubs.backend.BackendServer

/** The plans screen against the unpaid backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlansTest : StartScreens() {

    private val login = "s" + UUID.randomUUID().toString().take(8)
    private val repo by lazy { AppRepository(app) }

    /** A registered FREE user, logged in, whose plans screen is opened as the calendar opens it. */
    private fun openPlans(creator: Boolean): SubscriptionActivity {
        val (hash, salt) = PasswordService.Hasher.hashPassword("Secret-12")
        val user = runBlocking { repo.createLocalUserWithData(login, hash, salt, false) }
        val api = BackApiService(app)
        // The server receives the user with no accounts, cash flows or reminders.
        api.registration(user, emptyList(), emptyList(), emptyList())
        // The creator flag is set before the login, so the session opened next already belongs to
        // a creator.
        if (creator) BackendServer.shared.makeCreatorForTest(login)
        // The login call takes the stored hash, not the plain password.
        api.login(login, hash)
        val intent = Intent(app, SubscriptionActivity::class.java).putExtra(UserDto::class.simpleName, user.toDto())
        return Robolectric.buildActivity(SubscriptionActivity::class.java, intent).setup().get()
    }

    /**
     * One boolean per row currently laid out, true where the row's check mark is visible. For
     * example, [true, false] means only the first row is marked.
     */
    private fun SubscriptionActivity.marked(): List<Boolean> = findViewById<RecyclerView>(R.id.subscription_list).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.subscription_check).visibility == View.VISIBLE }
    }

    private fun SubscriptionActivity.plusOffer(): Button {
        // Each call clicks row 1 again and returns the newest dialog's positive button, which lets
        // waitFor poll until the label changes.
        findViewById<RecyclerView>(R.id.subscription_list).getChildAt(1).performClick()
        return (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
    }

    @Test
    fun creatorSeesTheFreePlanAndTheStandInRefusesPlus() {
        val screen = openPlans(creator = true)
        // The change is offered once the entitlement has come back with the creator flag.
        val choose = waitFor { screen.plusOffer().takeIf { it.text.toString() == app.getString(R.string.subscription_choose) } }
        assertEquals(listOf(true, false), screen.marked())

        choose.performClick()
        toast("Оплата недоступна — тариф не изменён")
        // The local user row still holds FREE after the refused payment.
        assertEquals(SubscriptionType.FREE, runBlocking { repo.getUserByLogin(login) }!!.subscription)
        assertEquals(listOf(true, false), screen.marked())
    }

    @Test
    fun otherUsersAreNotOfferedAChange() {
        val screen = openPlans(creator = false)
        val offer = screen.plusOffer()
        assertEquals(app.getString(R.string.subscription_unavailable), offer.text.toString())
        offer.performClick()
        toast(app.getString(R.string.subscription_change_unavailable))
    }
}
