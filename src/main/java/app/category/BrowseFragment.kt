/*
 * Shows a three-tab game list screen on top of HomeGameFragment. runInitialization fetches page 1
 * of the "soft"/"pro" list and keeps its flash and list data. createFragments gives that list to
 * the first tab, while the "new" and "hot" tabs get no rows up front. The first tab only receives
 * prefetched rows if runInitialization has filled firstPageData before createFragments runs.
 */
package app.category

import app.analytics.ActivationReporter
import com.jaldevex.install.data.RankItemData

class BrowseFragment : HomeGameFragment() {

    override fun createFragments() {
        fragments = arrayOf(
            HomeGameListFragment.newInstance(
                "soft", "pro",
                firstPageData.toTypedArray<RankItemData>()
            ),
            HomeGameListFragment.newInstance("soft", "new"),
            HomeGameListFragment.newInstance("soft", "hot")
        )
    }

    override suspend fun runInitialization() {
        val result = InstallerApi.getGamePageList("soft", "pro", 1)
        if (result.status) {
            // Both flash and list must be present; otherwise neither field changes and the earlier
            // values stay.
            if (result.data?.flash != null && result.data?.list != null) {
                flashData = result.data!!.flash
                firstPageData = result.data!!.list
            }
        }
    }

    override fun loadContent() {
    }

    override fun onInitComplete() {
        ActivationReporter.send("浏览", "游戏", "应用")

    }

    override fun onDestroyView() {

        super.onDestroyView()
    }
}
