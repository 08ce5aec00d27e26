/*
 * Gathers the app's remote calls in one class so ViewModels need only a DataManager. Each method
 * is a one-line forward to one of fourteen service objects and returns that service's result
 * unchanged. The class converts, caches and checks nothing itself. Every argument, including the
 * authorization and security keys, is passed on with each call and never stored. Each DataManager
 * builds its own fresh set of services when constructed, and the code imposes no order among
 * calls.
 */
package com.draravio.ftnshub.data

import com.draravio.ftnshub.data.remote.addplan.AddPlanServices
import com.draravio.ftnshub.data.remote.chat.ChatService
import com.draravio.ftnshub.data.remote.gyms.GymsServices
import com.draravio.ftnshub.data.remote.home.HomeServices
import com.draravio.ftnshub.data.remote.notificationsCenter.NotificationsCenterServices
import com.draravio.ftnshub.data.remote.payment.DoPaymentRequestBody
import com.draravio.ftnshub.data.remote.payment.PaymentServices
import com.draravio.ftnshub.data.remote.profile.ProfileServices
import com.draravio.ftnshub.data.remote.program.ProgramServices
import com.draravio.ftnshub.data.remote.review.ReviewServices
import com.draravio.ftnshub.data.remote.share.ShareServices
import com.draravio.ftnshub.data.remote.shareplan.SharePlanServices
import com.draravio.ftnshub.data.remote.shortvideo.ShortVideoServices
import com.draravio.ftnshub.data.remote.splash.SplashServices
import com.draravio.ftnshub.data.remote.tips.TipsServices

/**
 * The ViewModels' single entry to the app server: each call hands on to its service in data/remote.
 */
class DataManager {

    /**
     * Built eagerly, in field order, when the DataManager is constructed; none is replaced later,
     * so each lives as long as its DataManager.
     */
    private val splashServices = SplashServices()
    private val homeServices = HomeServices()
    private val gymsServices = GymsServices()
    private val profileServices = ProfileServices()
    private val shortVideoServices = ShortVideoServices()
    private val programServices = ProgramServices()
    private val chatService = ChatService()
    private val tipsServices = TipsServices()
    private val notificationsCenterServices = NotificationsCenterServices()
    private val addPlanServices = AddPlanServices()
    private val shareServices = ShareServices()
    private val reviewServices = ReviewServices()
    private val paymentServices = PaymentServices()
    private val sharePlanServices = SharePlanServices()

    /**
     * Takes no credentials at all, unlike the calls that pass an auth key.
     */
    fun getAppUpdateStatus() = splashServices.getAppUpdateStatus()

    fun getBadgesCount(token: String) = homeServices.getBadgesCount(token)

    fun getHome(authKey: String, securityKey: String) = homeServices.getHome(authKey, securityKey)

    fun getCommentDetails(authKey: String, postId: String) = homeServices.getCommentDetails(authKey, postId)

    fun favClicked(authKey: String, postId: String, isLike: Boolean) = homeServices.favClicked(authKey, postId, isLike)

    fun favCommentClicked(authKey: String, commentId: String, isLike: Boolean) =
        homeServices.favCommentClicked(authKey, commentId, isLike)

    fun removePost(authKey: String, postId: String) = homeServices.removePost(authKey, postId)

    fun sendCommentPost(authKey: String, postId: String, message: String) =
        homeServices.sendCommentPost(authKey, postId, message)

    fun sendReplyComment(authKey: String, commentId: String, message: String) =
        homeServices.sendReplyComment(authKey, commentId, message)

    fun getAllGyms(authorization: String) = gymsServices.getAllGyms(authorization)

    fun getMyReservations(authorization: String) = gymsServices.getMyReservations(authorization)

    /**
     * Nothing here ties this check to reserveSlotAtBranch: a caller can reserve without checking,
     * and slotTime goes on to both in whatever format the caller built.
     */
    fun checkBranchSlotAvailable(authKey: String, branchId: Int, slotTime: String) =
        gymsServices.checkBranchSlotAvailable(authKey, branchId, slotTime)

    fun reserveSlotAtBranch(authKey: String, branchId: Int, slotTime: String, branchPassword: String) =
        gymsServices.reserveSlotAtBranch(authKey, branchId, slotTime, branchPassword)

    /**
     * Cancels by branch alone, with no slot time, unlike the check and reserve calls above.
     */
    fun cancelReservationAtBranch(authKey: String, branchId: Int) = gymsServices.cancelReservationAtBranch(authKey, branchId)

    fun deleteProgram(authKey: String, fileId: String) = profileServices.deleteProgram(authKey, fileId)

    fun changeProgramState(authKey: String, programId: String, programState: String) =
        profileServices.changeProgramState(authKey, programId, programState)

    fun getUserPlans(authKey: String, planType: String, userType: String) =
        profileServices.getUserPlans(authKey, planType, userType)

    fun getUserTimeline(authKey: String) = profileServices.getUserTimeline(authKey)

    fun logout(authKey: String) = profileServices.logout(authKey)

    /**
     * Twelve positional String parameters, all forwarded in the same order. Because every one is a
     * String, swapping two still compiles, so named arguments at the call site guard against
     * mix-ups. The two price parameters are passed on as plain strings; nothing here builds or
     * checks their content.
     */
    fun updateUserProfile(
        authKey: String,
        bio: String,
        mobileNum: String,
        fullname: String,
        email: String,
        programPriceJson: String,
        nutritionPriceJson: String,
        height: String,
        weight: String,
        age: String,
        daily_activity: String,
        imageUrl: String
    ) = profileServices.updateUserProfile(
        authKey, bio, mobileNum, fullname, email, programPriceJson, nutritionPriceJson, height, weight, age,
        daily_activity, imageUrl
    )

    fun uploadShortVideo(authKey: String, securityKey: String, title: String, videoUri: String) =
        shortVideoServices.uploadShortVideo(authKey, securityKey, title, videoUri)

    fun getShortVideos(authKey: String, securityKey: String) = shortVideoServices.getShortVideos(authKey, securityKey)

    fun getNutritionFacts(searchItem: String) = programServices.getNutritionFacts(searchItem)

    /**
     * Not the same call as getVideoURL below, whose name differs only in case. This one goes to
     * the program service with just the auth key; that one goes to the add-plan service and also
     * needs the security key.
     */
    fun getVideoUrl(authKey: String, videoId: String) = programServices.getVideoUrl(authKey, videoId)

    fun updateTask(authKey: String, planId: String) = programServices.updateTask(authKey, planId)

    fun getProgramDetails(authKey: String, fileId: String, userType: String) =
        programServices.getProgramDetails(authKey, fileId, userType)

    fun addNoteToProgram(authKey: String, planId: String, noteText: String, bestWeight: String) =
        programServices.addNoteToProgram(authKey, planId, noteText, bestWeight)

    fun getNoteComments(authKey: String, secondUserId: String) = programServices.getNoteComments(authKey, secondUserId)

    fun sendNoteComment(authKey: String, secondUserId: String, notificationId: String, comment: String) =
        programServices.sendNoteComment(authKey, secondUserId, notificationId, comment)

    fun getChatHistory(authKey: String, securityKey: String, secondUserId: String) =
        chatService.getChatHistory(authKey, securityKey, secondUserId)

    /**
     * Identifies the sender by userId rather than an auth key, unlike getChatHistory, which takes
     * authKey.
     */
    fun sendTextMessage(userId: String, user2Id: String, securityKey: String, message: String) =
        chatService.sendTextMessage(userId, user2Id, securityKey, message)

    fun sendMediaMessage(userId: String, user2Id: String, securityKey: String, mediaPath: String, mediaType: String) =
        chatService.sendMediaMessage(userId, user2Id, securityKey, mediaPath, mediaType)

    fun getAllTips(authKey: String) = tipsServices.getAllTips(authKey)

    fun addATipVote(authKey: String, tipId: String, voteType: String) = tipsServices.addATipVote(authKey, tipId, voteType)

    /**
     * The defaults make a top-level comment: addCommentOrReply(key, "7", "Nice") sends isReply
     * false and parentId "-1". A reply passes both, e.g. addCommentOrReply(key, "7", "Nice", true,
     * "42") answers comment 42 on tip 7.
     */
    fun addCommentOrReply(authKey: String, tipId: String, comment: String, isReply: Boolean = false, parentId: String = "-1") =
        tipsServices.addCommentOrReply(authKey, tipId, comment, isReply, parentId)

    fun getUserNotifications(authorizationKey: String) = notificationsCenterServices.getUserNotifications(authorizationKey)

    fun followUser(authorizationKey: String, user2Id: String, followType: String) =
        notificationsCenterServices.followUser(authorizationKey, user2Id, followType)

    fun getUserChats(authKey: String) = notificationsCenterServices.getUserChats(authKey)

    fun addPlan(authKey: String, securityKey: String, planType: String, fileName: String, week: String, imagePath: String) =
        addPlanServices.addPlan(authKey, securityKey, planType, fileName, week, imagePath)

    /**
     * Same arguments as addPlan, with fileId added between fileName and week; all are String, so a
     * shifted argument still compiles.
     */
    fun updatePlan(
        authKey: String,
        securityKey: String,
        planType: String,
        fileName: String,
        fileId: String,
        week: String,
        imagePath: String
    ) = addPlanServices.updatePlan(authKey, securityKey, planType, fileName, fileId, week, imagePath)

    fun getVideoURL(authKey: String, securityKey: String, videoId: String) =
        addPlanServices.getVideoURL(authKey, securityKey, videoId)

    fun getVideoThumbnail(authKey: String, securityKey: String, videoId: String) =
        addPlanServices.getVideoThumbnail(authKey, securityKey, videoId)

    fun sharePost(authKey: String, mediaUri: String, message: String, type: String) =
        shareServices.sharePost(authKey, mediaUri, message, type)

    fun getAllReviews(authKey: String, securityKey: String) = reviewServices.getAllReviews(authKey, securityKey)

    /**
     * Takes one prebuilt request body instead of loose fields or keys.
     */
    fun doPayment(doPaymentRequestBody: DoPaymentRequestBody) = paymentServices.doPayment(doPaymentRequestBody)

    /**
     * Note the order: securityKey comes before authKey here and in addPromoCode, the reverse of
     * calls such as sharePlanToUser. Both are String, so the compiler does not catch a swap.
     */
    fun sendBookingNotification(
        securityKey: String,
        authKey: String,
        bookingId: String,
        user2Id: String,
        planType: String,
        weekType: String
    ) = paymentServices.sendBookingNotification(securityKey, authKey, bookingId, user2Id, planType, weekType)

    fun addPromoCode(securityKey: String, authKey: String, expertId: String, promoCode: String) =
        paymentServices.addPromoCode(securityKey, authKey, expertId, promoCode)

    fun sharePlanToUser(authKey: String, securityKey: String, bookingId: String, fileNameId: String) =
        sharePlanServices.sharePlanToUser(authKey, securityKey, bookingId, fileNameId)

    fun getPremiumUsers(authKey: String, securityKey: String) = sharePlanServices.getPremiumUsers(authKey, securityKey)
}
