package com.moengage.trigger.evaluator.internal.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import core.SdkInstanceManager
import model.CampaignModule
import model.TriggerPoint
import trigger.handler.AlteDorHandlerImpl

/**
 * The check CampaignHandler schedules for the end of a has-not path's wait: evaluates that
 * campaign's path for the SDK instance and module named in the input.
 */
internal class CampaignEvaluationWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {

    override fun doWork(): Result {
        // The SDK instance is there only while the app's process that scheduled the check runs.
        val sdkInstance = SdkInstanceManager.getInstanceForAppId(inputData.getString("moe_app_id")!!) ?: return Result.success()
        val campaignId = inputData.getString("campaign_id")!!
        val module = CampaignModule.valueOf(inputData.getString("campaign_module")!!)
        sdkInstance.logger.d { "AlteDor_1.4.0_CampaignEvaluationWorker doWork() : $campaignId, $module" }
        AlteDorHandlerImpl.getCampaignHandler(applicationContext, sdkInstance, module)
            .evaluateCampaign(campaignId, TriggerPoint.SCHEDULED_JOB)
        return Result.success()
    }
}
