/*
 * Shared manager that stores one PointChanged map per team through PointPerencesStorage. Each read
 * or write first passes the team id to setCustomKeyFlag, so callers should go through these
 * methods and not the model directly.
 */
package com.ixtavan.tata.message.session

import com.ixtavan.tata.library.storage.BaseModelManager

class PointManager : BaseModelManager<BaseCustomModel>(BaseCustomModel::class.java, PointPerencesStorage.INSTANCE) {
	companion object {
		const val TIME_SAVED_FOR_QUERY_PARAM_KEY = "time_saved_for_query_time_key"

		@get:JvmName("instance")
		val instance by lazy {
			PointManager()
		}

		@JvmStatic
		fun getInstance() = instance
	}

	private var lastTeamId = ""

	fun setPointMap(teamId: String, teamPointMap: HashMap<String, PointChanged>) {
		(storage as PointPerencesStorage).setCustomKeyFlag(teamId)
		this.teamPointMap = teamPointMap
	}

	fun getPointMap(teamId: String): HashMap<String, PointChanged> {
		(storage as PointPerencesStorage).setCustomKeyFlag(teamId)
		// This reads from storage on every call instead of returning the cached model's map.
		return PointPerencesStorage.INSTANCE.load(BaseCustomModel::class.java).baseCustomMap
	}

	fun clearPointMap() {
		(storage as PointPerencesStorage).clear(BaseCustomModel::class.java)
	}

	private var teamPointMap: HashMap<String, PointChanged>
		set(value) {
			// Assigning the map runs BaseCustomModel's setter, which saves at once.
			model.baseCustomMap = value
		}
		get () = model.baseCustomMap
}
